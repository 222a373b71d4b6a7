/*
 * Three integer queries for a tabbed pager: tab count, current tab and page limit.
 */
package payment;

public interface PaymentPagerInfo {
    int getTabCount();

    int getCurrentTab();

    int getPageLimit();
}
