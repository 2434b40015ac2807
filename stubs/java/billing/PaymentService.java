// Stand-in for the payment SDK (WeChat Pay / Alipay client), which no registry serves.
// It takes no money: a payment goes through only when a test sets `paid`.
package billing;

public class PaymentService {
	/** false by default; only tests set it. */
	public static boolean paid = false;

	/** Returns whether the payment of money (yuan) by way went through. */
	public static boolean pay(String way, String stationId, String money) {
		return paid;
	}
}
