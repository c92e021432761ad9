/* Stand-in for the UC game SDK (sign-in and billing service, not rebuilt here): a receiver of SDK events. */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
