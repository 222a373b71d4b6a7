package format;

import com.evernote.Evernote;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pay.PayType;

/**
 * Texts of wallet orders: prices are given in cents and shown with two decimals, balance changes
 * carry a sign and the coin unit, times are local date and minute.
 */
public final class OrderFormatter {

    private OrderFormatter() {
    }

    /** 12345 gives "123.45". */
    public static String formatPrice(int cents) {
        return String.format(Locale.US, "%.2f", cents / 100f);
    }

    /** An order that moves balance shows in coins. */
    public static boolean hasUnit(Order order) {
        return order.balanceChange != 0;
    }

    /** "+10.00 coins" for a deposit of 1000 cents, "-5.00 coins" for a spend; other orders show the price alone. */
    public static String formatAmount(Order order) {
        String amount = formatPrice(Math.abs(order.displayChange));
        if (!hasUnit(order)) {
            return amount;
        }
        return (order.balanceChange > 0 ? "+" : "-") + amount + " " + Evernote.getAppContext().getString(R.string.ever_coin);
    }

    /** The order state's word; a state without one gives "". */
    public static String formatStatus(OrderStatus status) {
        if (status == null) {
            return "";
        }
        int res;
        switch (status) {
            case UNPAID: res = R.string.order_processing; break;
            case FAILED: res = R.string.order_failed; break;
            case EXPIRED: res = R.string.order_expired; break;
            case PAID: res = R.string.order_succeed; break;
            case REFUND: res = R.string.order_refunded; break;
            default: return "";
        }
        return Evernote.getAppContext().getString(res);
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on: 75 gives "1:15". */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int rest = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%d:%02d", minutes, rest);
    }

    public static String formatPayType(PayType payType) {
        if (payType == null) {
            return "";
        }
        int res;
        switch (payType) {
            case ALIPAY_APP:
            case ALIPAY_APP_RECURRING:
            case FREE_WITH_ALIPAY_SIGN:
                res = R.string.pay_type_alipay;
                break;
            case WXPAY_APP:
            case WXPAY_APP_RECURRING:
            case WXPAY_PAY_WITH_WXAPY_APP_SIGN:
                res = R.string.pay_type_wechat;
                break;
            case BALANCE_PAY_WITH_ALIPAY_APP_SIGN:
            case BALANCE_NON_ITUNES:
                res = R.string.pay_type_balance;
                break;
            case ITUNES_PAY:
                res = R.string.pay_type_app_store;
                break;
            default:
                res = R.string.pay_type_present;
                break;
        }
        return Evernote.getAppContext().getString(res);
    }

    /** A whole number with the locale's grouping: 12345 gives "12,345". */
    public static String format(int value) {
        return NumberFormat.getIntegerInstance().format(value);
    }
}
