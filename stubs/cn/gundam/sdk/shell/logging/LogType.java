/* Stand-in for the UC game SDK: the kinds of log that FileLogger writes. */
package cn.gundam.sdk.shell.logging;

public enum LogType {
    INFO, DEBUG, WARN, ERROR, STAT, ANAL
}
