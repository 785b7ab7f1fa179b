/*
 * A LinearLayout that counts down to the next future stream start in a list of Data, showing
 * hours, minutes and seconds with singular or plural labels. startTimer cancels any running timer,
 * picks the target and runs a one-second CountDownTimer. Each tick notifies the optional listener
 * and rewrites the text views. On finish the listener receives the chosen item and the digits
 * return to a default value. The binding is created in onFinishInflate, so the display code relies
 * on the view having been inflated from XML.
 */
package berlin.unitedwestream.app.ui.common

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import berlin.unitedwestream.app.R
import berlin.unitedwestream.app.data.Data
import berlin.unitedwestream.app.databinding.CountdownLayoutBinding
import java.util.Calendar
import java.util.concurrent.TimeUnit
import timber.log.Timber

class CountdownView : LinearLayout {

    private var animationEnable: Boolean = false
    private var showDaysLabel: Boolean = true
    private var countDown: CountDownTimer? = null
    private lateinit var binding: CountdownLayoutBinding
    private var countDownListener: CountDownListener? = null



    /**
     * onTick receives the remaining milliseconds on every tick, and onFinish receives the item
     * counted down to, once at the end.
     */
    interface CountDownListener {
        fun onTick(time: Long)
        fun onFinish(data: Data?)
    }

    constructor(context: Context): super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = CountdownLayoutBinding.inflate(LayoutInflater.from(context), this)
    }

    /**
     * Reads the optional withAnimation and showDaysLabel attributes only when an attribute set is
     * given; views built in code keep the field defaults.
     */
    private fun init(attributeSet: AttributeSet?) {
        isSoundEffectsEnabled = false
        orientation = VERTICAL

        if (attributeSet != null) {
            val attributes =
                context.theme.obtainStyledAttributes(attributeSet, R.styleable.CountDownView, 0, 0)
            try {
                // A missing attribute keeps the field's default.
                animationEnable = attributes.getBoolean(R.styleable.CountDownView_withAnimation, animationEnable)
                showDaysLabel =
                    attributes.getBoolean(R.styleable.CountDownView_showDaysLabel, showDaysLabel)
            } finally {
                attributes.recycle()
            }
        }
    }


    fun setCountDownListener(countDownListener: CountDownListener?){
        this.countDownListener = countDownListener
    }

    /**
     * Picks the first item in list order whose start lies in the future, not the earliest one: at
     * 10:00, a list of 09:00, 11:00 and 10:30 counts down to 11:00. If nothing matches or the
     * start date is null, the digits reset and no timer runs.
     */
    fun startTimer(countDownTimes : List<Data>) {
        // Cancelling first ensures at most one timer drives the view.
        stopTimer()
        val currentTime = Calendar.getInstance().timeInMillis

        // find first countdown time in future
        val data = countDownTimes.firstOrNull { item ->
            item.stream?.startDateFormatted?.time?.minus(currentTime)?.let { it > 0 } ?: false
        }

        val startDateFormatted = data?.stream?.startDateFormatted
        if (startDateFormatted == null) {
            Timber.w( "startDateFormatted == null")
            resetCountDown()
            return
        }
        // The duration is the start time minus now, ticking every 1000 ms.
        countDown = object : CountDownTimer(startDateFormatted.time - currentTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDownListener?.onTick(millisUntilFinished)

                try {
                    // Hours are not capped at 24 because there is no day field: 90,000,000 ms
                    // shows 25 hours.
                    val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                    val hoursLabel = if (hours == 1L)
                        context.getString(R.string.countdown_hour)
                    else
                        context.getString(R.string.countdown_hours)
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished -
                            TimeUnit.HOURS.toMillis(hours)
                    )
                    val minutesLabel = if (minutes == 1L)
                        context.getString(R.string.countdown_minute)
                    else
                        context.getString(R.string.countdown_minutes)
                    // For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, so the hour
                    // label is singular.
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished -
                            TimeUnit.HOURS.toMillis(hours) -
                            TimeUnit.MINUTES.toMillis(minutes)
                    )
                val secondsLabel = if (seconds == 1L)
                    context.getString(R.string.countdown_second)
                else
                    context.getString(R.string.countdown_seconds)
                    binding.tvCountdownHours.text = String.format(
                        "%s",
                        hours.toString(),
                    )
                    binding.tvCountdownHoursLabel.text = String.format(
                        "%s",
                        hoursLabel
                    )

                    binding.tvCountdownMinutes.text = String.format(
                        "%s",
                        minutes.toString()
                    )
                    binding.tvCountdownMinutesLabel.text = String.format(
                        "%s",
                        minutesLabel
                    )

                    binding.tvCountdownSeconds.text = String.format(
                        "%s",
                        seconds.toString()
                    )
                    binding.tvCountdownSecondsLabel.text = String.format(
                        "%s",
                        secondsLabel
                    )
                } catch (ignored: Exception) {
                    // Any failure while formatting falls back to the default digits instead of
                    // escaping the timer callback.
                    resetCountDown()
                }
            }

            override fun onFinish() {
                // Reports the chosen item before clearing the display.
                countDownListener?.onFinish(data)
                resetCountDown()
            }
        }.start()
        Timber.i( "CountDown start with $data")
    }

    /**
     * Only the three number views are reset; the labels keep their last text.
     */
    internal fun resetCountDown() {
        Timber.i( "CountDown reset")
        binding.tvCountdownHours.text = context.getString(R.string.countdown_default_value)
        binding.tvCountdownMinutes.text = context.getString(R.string.countdown_default_value)
        binding.tvCountdownSeconds.text = context.getString(R.string.countdown_default_value)
    }

    fun stopTimer() {
        countDown?.cancel()
        countDown = null
        Timber.i( "CountDown canceled" )
    }

}
