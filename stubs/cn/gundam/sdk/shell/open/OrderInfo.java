/* Stand-in for the UC game SDK: the order a pay answer carries. */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;
    private final String amount;

    public OrderInfo(String orderId, String amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "OrderInfo{orderId=" + orderId + ", amount=" + amount + "}";
    }
}
