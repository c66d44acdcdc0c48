package shared.view.helper;

import android.os.CountDownTimer;

import be.valdalor.component.PreviousButtonAutoEnabling;

/**
 * Enables the previous button, with its black tint, once the time left until 10% of the item has
 * played has run out.
 */
public final class AutoEnableTimer extends CountDownTimer {
    public final PreviousButtonAutoEnabling button;

    public AutoEnableTimer(PreviousButtonAutoEnabling button, long toStartInMs, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        PreviousButtonAutoEnabling.Companion.enableWithTint(button);
    }
}
