/* Stand-in for the UC game SDK: where FileLogger keeps a log. */
package cn.gundam.sdk.shell.logging;

public enum LogLocation {
    SDCARD, INTERNAL
}
