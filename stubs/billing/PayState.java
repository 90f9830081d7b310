package billing;

/**
 * Stand-in for the billing service's pay state: it always answers unpaid.
 */
public class PayState {
    public static boolean isPaid() {
        return false;
    }
}
