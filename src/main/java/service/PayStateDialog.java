package service;

import android.app.Activity;
import android.app.AlertDialog;

import com.app.hero.ui.R;

import billing.PayState;

/**
 * Shows whether this user has paid, as the billing service answers.
 */
public class PayStateDialog {
    private final AlertDialog dialog;

    public PayStateDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.pay_state)
                .setMessage(PayState.isPaid() ? R.string.pay_state_paid : R.string.pay_state_unpaid)
                .setPositiveButton(R.string.dia_ok_str, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
