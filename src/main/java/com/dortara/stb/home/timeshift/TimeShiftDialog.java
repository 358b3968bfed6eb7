/*
 * Full-screen time-shift overlay for HomeActivity that turns remote keys into playback positions
 * in seconds and hands them to playTimeShift. Left and right step a pending position and commit it
 * one second after release. Up and down move through MujiTVApplication.playBackDateList and jump
 * after half a second, and digit keys build a clock time that is entered after three idle seconds.
 * Every delay runs through one Handler whose messages read and write the shared fields
 * seekEndTime, curStartTime and curEpgDateStr. Any key restarts a five-second auto-dismiss, and
 * dismissing clears every queued message and writes the selected date back to the activity.
 */
package com.dortara.stb.home.timeshift;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.HomeActivity;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;

public class TimeShiftDialog extends Dialog
{
    private static final String TAG = "TimeShiftDialog";

    /**
     * Shows the pending clock time; null until onCreate has run initView.
     */
    private TextView timeShift_time;

    /**
     * The owner activity: source of curTSEpgDate and target of playTimeShift, enterTimeShift and
     * showTsMenuDialog.
     */
    private HomeActivity mContext;

    /** Earliest seekable time, in seconds */
    private long theLeastTime;

    /**
     * Upper clamp, in seconds, for left and right steps and for date jumps.
     */
    private long theMaxTime;

    /**
     * Shows the selected or clamped date; like timeShift_time, it is null before onCreate.
     */
    private TextView timeShift_date;

    /**
     * Codes for mHandler messages. Most senders remove pending messages of the same code before
     * sending, so a new request replaces the old one.
     */
    private static final int JUMP_DATE_NOT_PLAY = 5;

    /**
     * Selected date as listed in playBackDateList; it is the date part of jumps and typed times,
     * and what up and down search for.
     */
    public String curEpgDateStr;

    private static final int SEEKING_UPDATE_SEEKBAR = 1;

    private static final int REAL_SEEK = 2;

    private static final int REAL_JUMP_DATE = 3;

    /**
     * Base position in seconds for steps and date jumps; -1 means unset, and the first setDate or
     * initView sets it to now.
     */
    private long curStartTime = -1;

    private static final int JUDGE_TIMESHIFT = 4;

    /**
     * True from a left or right down until the release that queues the seek.
     */
    private boolean hasEnterDown = false;

    private static final int DISMISS_DIALOG = 0;

    /**
     * Idle time in milliseconds before the dialog closes itself: 5000 ms is 5 seconds.
     */
    private static final int DISMISS_DELAY_TIME = 5000;

    /**
     * Pending position in seconds shown on screen; -1 after a date change, and clamped to the
     * window only when SEEKING_UPDATE_SEEKBAR runs.
     */
    private long seekEndTime = -1;

    /**
     * Nonzero while a JUDGE_TIMESHIFT growth step is armed; its handler and every release set it
     * back to 0.
     */
    private int pressCount = 0;

    /**
     * Seconds per left or right step; back to 30 after each release or date change.
     */
    private int timeShift = 30;

    /**
     * Stays true until the first left release since the dialog was built.
     */
    private boolean isFirstIn = true;

    private static final int SHOW_TIMESHIFT_NUMBER = 6;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the dialog, the same thread that touches the views.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case DISMISS_DIALOG:
                    // Skips dismiss while the activity is finishing.
                    if (mContext.isFinishing())
                    {
                        LogUtil.i(TAG, "the activity has been destroyed.");
                    }
                    else
                    {
                        dismiss();
                    }
                    break;
                case SEEKING_UPDATE_SEEKBAR:
                    LogUtil.e(TAG, "handler seekEndTime: " + seekEndTime);

                    // Keeps the shown position inside the playback window, from midnight of the
                    // oldest listed date to the time the dialog was built.
                    if (seekEndTime <= theLeastTime)
                    {
                        // For example, with theLeastTime at 1,699,900,000 a step to 1,699,899,990
                        // is shown as 1,699,900,000.
                        seekEndTime = theLeastTime;
                    }
                    else if (seekEndTime >= theMaxTime)
                    {
                        seekEndTime = theMaxTime;
                    }
                    LogUtil.e(TAG, "setProgress: " + seekEndTime);

                    // The date line follows the clamped position, so stepping past midnight shows
                    // the new day.
                    timeShift_date.setText(Tool.dayForWeekNotError(Tool.getYMD(seekEndTime)));

                    timeShift_time.setText(Tool.getHHMMss(seekEndTime));
                    break;
                case REAL_SEEK:
                    LogUtil.e(TAG, "REAL_SEEK: " + seekEndTime);
                    // A committed seek becomes the base for the next left or right step and for
                    // date jumps.
                    curStartTime = seekEndTime;
                    mContext.playTimeShift(seekEndTime);
                    break;
                case REAL_JUMP_DATE:
                    // Keeps the clock time of the current position and moves it onto the selected
                    // date. Only the upper bound is capped, so jumping to today past the current
                    // time plays at theMaxTime instead.
                    String playTime = curEpgDateStr + " "
                            + Tool.getHHMMss(curStartTime);
                    LogUtil.e(TAG, "REAL_JUMP_DATE playTime->" + playTime);
                    // For example, a base at 20:15:00 moved to an older listed date plays that
                    // date at 20:15:00.
                    long start = Tool.strDate2Long(playTime);
                    if (start >= theMaxTime)
                    {
                        start = theMaxTime;
                        // Only the time line changes here; the date line keeps the selected date.
                        timeShift_time.setText(Tool.getHHMMss(start));
                    }
                    // The jumped position becomes the new base, but seekEndTime stays at -1 until
                    // the next step or typed time.
                    curStartTime = start;
                    mContext.playTimeShift(start);
                    break;

                // Same as REAL_JUMP_DATE, but it only moves the base time and does not start
                // playback.
                case JUMP_DATE_NOT_PLAY:
                    playTime = curEpgDateStr + " "
                            + Tool.getHHMMss(curStartTime);
                    LogUtil.e(TAG, "JUMP_DATE_NOT_PLAY playTime->" + playTime);
                    start = Tool.strDate2Long(playTime);
                    if (start >= theMaxTime)
                    {
                        start = theMaxTime;
                        timeShift_time.setText(Tool.getHHMMss(start));
                    }
                    curStartTime = start;
                    break;
                case JUDGE_TIMESHIFT:

                    // The step grows by 4 seconds per cycle while it is under 300, so a held key
                    // steps 30, 34, 38 and so on, topping out at 302 after 68 cycles. Releasing
                    // the key puts it back to 30.
                    if (pressCount > 0)
                    {
                        if (timeShift < ( 5 * 60 ))
                        {
                            LogUtil.i(TAG, "timeShift: " + timeShift);

                            timeShift += 4;

                            pressCount = 0;
                        }
                    }

                    break;
                case SHOW_TIMESHIFT_NUMBER:
                    // Typing a time keeps the dialog open. The date comes from the selected EPG
                    // date when one is set, otherwise from MujiTVApplication.dateNow.
                    delayDismiss();
                    // msg.obj holds the six digits that clickNumber displayed.
                    String final_num = (String) msg.obj;
                    LogUtil.i(TAG, "handler final value->" + final_num);
                    String date = MujiTVApplication.dateNow + " "
                            + Tool.formatTimeShiftNum(final_num);
                    LogUtil.i(TAG, "handler date->" + date);
                    if (!TextUtils.isEmpty(curEpgDateStr))
                    {
                        date = curEpgDateStr + " "
                                + Tool.formatTimeShiftNum(final_num);
                    }
                    LogUtil.i(TAG, "handler final date->" + date);
                    // strDate2Long gives seconds, the unit used by theLeastTime and every other
                    // position here.
                    long longDate = Tool.strDate2Long(date);
                    LogUtil.i(TAG, "handler final longDate->" + longDate);
                    seekEndTime = longDate;
                    mHandler.removeMessages(SEEKING_UPDATE_SEEKBAR);
                    // Sent right away, so the typed time is clamped and both lines are redrawn
                    // before the seek.
                    mHandler.sendEmptyMessage(SEEKING_UPDATE_SEEKBAR);

                    // The seek runs 200 ms after the display update. The digit buffer is cleared
                    // so the next digit starts a new entry.
                    mHandler.removeMessages(REAL_SEEK);
                    mHandler.sendEmptyMessageDelayed(REAL_SEEK, 200);
                    number = new StringBuilder();
                    break;
            }
        };
    };

    /**
     * Index 0 is treated as today, since up() shows the today tip there, so the last entry is the
     * oldest and gives the lower bound at midnight. The upper bound is now in seconds, e.g.
     * 1,700,000,000,123 ms becomes 1,700,000,000. Both bounds stay 0 when the list is empty, and
     * theMaxTime never moves while the dialog lives.
     */
    public TimeShiftDialog(HomeActivity context)
    {
        super(context, R.style.selectorDialog);
        mContext = context;
        LogUtil.i(TAG, "playBackDateList->"+MujiTVApplication.playBackDateList);
        // With an empty list both bounds stay 0, so SEEKING_UPDATE_SEEKBAR clamps every position
        // to 0.
        if (!Tool.isListEmpty(MujiTVApplication.playBackDateList))
        {
            int sum = MujiTVApplication.playBackDateList.size();
            String theLeastTimeStr = MujiTVApplication.playBackDateList.get(sum-1)+" 00:00:00";
            theLeastTime = Tool.strDate2Long(theLeastTimeStr);
            theMaxTime = System.currentTimeMillis() / 1000;
            LogUtil.i(TAG, "theLeastTime->" + theLeastTime + " theMaxTime->"
                    + theMaxTime);
        }
    }

    /**
     * Typed digits not yet entered; clickNumber trims the buffer to the last six, and
     * SHOW_TIMESHIFT_NUMBER replaces it with an empty one.
     */
    private StringBuilder number = new StringBuilder();

    /**
     * A num above 0 is appended as digits and entered like typed keys, the views built first if
     * the dialog was never shown. Otherwise timeShift_date is null until onCreate has run, so on
     * the first show the date comes from initView instead.
     */
    public void showMySelf( long num ){
        LogUtil.e(TAG, "showMySelf numberTime->"+num);
        if ( num > 0)
        {
            create();
            // For example, num 93000 appends five digits, which clickNumber pads to six and shows
            // at once.
            number.append(String.valueOf(num));
            clickNumber();
        }
        if (!TextUtils.isEmpty(mContext.curTSEpgDate) && timeShift_date!=null) {
            curEpgDateStr = mContext.curTSEpgDate;
            try
            {
                // Any exception from dayForWeek falls back to showing the raw date string;
                // initView and setDate do the same.
                timeShift_date.setText(Tool.dayForWeek(curEpgDateStr));
            }
            catch (Exception e)
            {
                timeShift_date.setText(curEpgDateStr);
            }

            // Re-anchors curStartTime on the activity's date without starting playback.
            mHandler.removeMessages(JUMP_DATE_NOT_PLAY);
            mHandler.sendEmptyMessage(JUMP_DATE_NOT_PLAY);

        }
        // Restarted before show, so each show gets the full five seconds.
        delayDismiss();
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs once per dialog, on the first show or on create() from showMySelf; later shows
        // reuse the views and state.
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_timeshift_layout2);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window takes the full device size with a one-pixel background instead of the default
        // dialog frame, so the dialog covers the whole screen.
        params.width = MujiTVApplication.deviceSize.deviceWidth;
        params.height = MujiTVApplication.deviceSize.deviceHeight;
        params.gravity = Gravity.CENTER;
        getWindow().setBackgroundDrawableResource(R.drawable.one_pixel);
        getWindow().setAttributes(params);
        // initView needs the content view set above, and it selects the starting date.
        initView();

        // The first auto-dismiss is armed when the view is built. Every key event and typed entry
        // pushes it back.
        mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, DISMISS_DELAY_TIME);

        setOnKeyListener(new OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event)
            {
                // Any key event, including key up, restarts the 5-second auto-dismiss.
                delayDismiss();
                // Set only on digit key downs; digit key ups still restart the timer but add
                // nothing.
                boolean clickNumber = false;
                switch (keyCode)
                {
                    // Each digit key appends on ACTION_DOWN only and reaches clickNumber after the
                    // switch.
                    case KeyEvent.KEYCODE_0:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            number.append("0");
                            clickNumber = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_1:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            number.append("1");
                            clickNumber = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_2:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            number.append("2");
                            clickNumber = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_3:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            number.append("3");
                            clickNumber = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_4:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            number.append("4");
                            clickNumber = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_5:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            number.append("5");
                            clickNumber = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_6:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            number.append("6");
                            clickNumber = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_7:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            number.append("7");
                            clickNumber = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_8:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            number.append("8");
                            clickNumber = true;
                        }
                        break;
                    case KeyEvent.KEYCODE_9:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            number.append("9");
                            clickNumber = true;
                        }
                        break;
                    // Date changes wait 500 ms, and each press restarts the wait, so stepping
                    // through several dates plays only the last one.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            LogUtil.i(TAG, "it's up + ACTION_DOWN");
                            up();
                            mHandler.removeMessages(REAL_JUMP_DATE);
                            mHandler.sendEmptyMessageDelayed(REAL_JUMP_DATE,
                                    500);
                        }
                        // Up and down return true for both down and up, so the dialog's default
                        // handling never sees them.
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            LogUtil.i(TAG, "it's down + ACTION_DOWN");
                            down();
                            mHandler.removeMessages(REAL_JUMP_DATE);
                            mHandler.sendEmptyMessageDelayed(REAL_JUMP_DATE,
                                    500);
                        }
                        return true;
                    // Dismiss runs first, so the dismiss listener stores the date. The date is
                    // stored again before the menu dialog opens.
                    case KeyEvent.KEYCODE_MENU:
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            LogUtil.i(TAG, "it's menu + ACTION_DOWN");
                            dismiss();
                            mContext.curTSEpgDate = curEpgDateStr;
                            mContext.showTsMenuDialog();
                        }
                        // Menu is consumed for both down and up.
                        return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (KeyEvent.ACTION_DOWN == event.getAction())
                        {
                            // Marks that a release should commit a seek. mContext.enterTimeShift()
                            // is called on every down, including repeats.
                            hasEnterDown = true;
                            LogUtil.e(TAG, "ACTION_DOWN"+"ACTION_DOWN");
                            mContext.enterTimeShift();
                            
                            // Only the first auto-repeat while pressCount is zero arms
                            // JUDGE_TIMESHIFT. That handler clears pressCount, so the next repeat
                            // arms it again and the step keeps growing while the key is held.
                            if ((event.getRepeatCount() > 0)
                                    && pressCount == 0)
                            {
                                LogUtil.e(TAG, "start repeatPress and sendMsg");
                                // pressCount takes the repeat count, which is at least 1 here, so
                                // JUDGE_TIMESHIFT sees the step as armed.
                                pressCount = event.getRepeatCount();

                                mHandler.removeMessages(JUDGE_TIMESHIFT);
                                // The growth lands 100 ms later, so this repeat still steps by the
                                // current size.
                                mHandler.sendEmptyMessageDelayed(JUDGE_TIMESHIFT, 100);
                            }
                            
                            LogUtil.e(TAG, "used timeShift: "+timeShift);
                            
                            boolean isLeft=(keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
                            // For example, timeShift 34 with left makes time -34, so a base of
                            // 72000 becomes 71966.
                            int time=timeShift;
                            if(isLeft){
                                time=-timeShift;
                            }
                            // Each step moves seekEndTime and curStartTime together. The range
                            // clamp is applied to seekEndTime only when SEEKING_UPDATE_SEEKBAR
                            // runs.
                            seekEndTime = curStartTime + time;
                            curStartTime = seekEndTime;

                            mHandler.removeMessages(SEEKING_UPDATE_SEEKBAR);
                            // Sent with no delay, so the display follows each step and repeat.
                            mHandler.sendEmptyMessage(SEEKING_UPDATE_SEEKBAR);
                        }
                        else if (KeyEvent.ACTION_UP == event.getAction())
                        {
                            boolean isLeft=(keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
                            
                            LogUtil.e(TAG, "ACTION_UPACTION_UP"+" hasEnterDown: " + hasEnterDown);
                            LogUtil.e(TAG, "isFirstIn->"+isFirstIn+" isLeft->"+isLeft);
                            // Only on the first left release since the dialog was created, this
                            // steps back once more using the step size still in effect.
                            // hasEnterDown is forced so the seek below is committed even when no
                            // down event was seen.
                            if( isFirstIn && isLeft ){ // first left press seeks back right away
                                isFirstIn = false;
                                hasEnterDown=true;
                                
                                // This extra step also calls enterTimeShift, as each down does.
                                mContext.enterTimeShift();
                                
                                // For example, a single left tap on a fresh dialog steps back 30
                                // on the down and 30 more here, 60 seconds in all.
                                seekEndTime = curStartTime - timeShift;
                                curStartTime = seekEndTime;
                                
                                mHandler.removeMessages(SEEKING_UPDATE_SEEKBAR);
                                mHandler.sendEmptyMessage(SEEKING_UPDATE_SEEKBAR);
                            }
                            
                            timeShift = 30;
                            // pressCount is cleared too, so a growth step still queued finds 0 and
                            // does nothing.
                            pressCount = 0;

                            // Playback is deferred 1 second after release, and each release
                            // restarts the delay, so a burst of taps seeks once to the last
                            // position.
                            if (hasEnterDown)
                            {
                                mHandler.removeMessages(REAL_SEEK);
                                mHandler.sendEmptyMessageDelayed(REAL_SEEK,1000);

                                // Cleared so that a second release without a new down queues no
                                // further seek.
                                hasEnterDown = false;
                            }
                        }

                        // Consumed for every action, like up and down.
                        return true;
                    default:
                        break;
                }

                // Runs after the switch, so all digit keys share one display and entry path.
                if (clickNumber)
                {
                    clickNumber();
                }

                // Digit keys and unhandled keys return false, so the dialog's default handling,
                // such as back to cancel, still runs.
                return false;
            }

        });

        setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Written on every dismiss, whether by timeout, Back or menu, so the next
                // showMySelf, or a new dialog's initView, starts on this date.
                mContext.curTSEpgDate = curEpgDateStr;
                LogUtil.i(TAG, "TimeShiftDialog dismiss->"+mContext.curTSEpgDate);
                // Clears every pending message so no delayed seek, date jump or typed entry plays
                // after the dialog is gone.
                mHandler.removeMessages(DISMISS_DIALOG);
                mHandler.removeMessages(SEEKING_UPDATE_SEEKBAR);
                mHandler.removeMessages(REAL_SEEK);
                mHandler.removeMessages(REAL_JUMP_DATE);
                mHandler.removeMessages(JUDGE_TIMESHIFT);
                mHandler.removeMessages(JUMP_DATE_NOT_PLAY);
                mHandler.removeMessages(SHOW_TIMESHIFT_NUMBER);
            }
        });
    }

    /**
     * Shows the digit buffer as a six-digit time and enters it after 3 seconds with no further
     * digit. Fewer than six digits are padded by Tool.formatSixNumeber. A seventh digit drops the
     * oldest, so the buffer holds the last six typed. Each key adds one digit, so key input never
     * takes it past seven.
     */
    private void clickNumber(){
        LogUtil.i(TAG, "clickNumber->"+number);
        StringBuilder digits = number;
        // With exactly six digits, the buffer is shown as it is.
        if (number.length() < 6)
        {
            digits = new StringBuilder(
                    Tool.formatSixNumeber(number.toString()));
        }
        else if (number.length() == 7)
        {
            // For example, 1234567 becomes 234567 both on screen and in the buffer, so the next
            // digit appends to 234567.
            digits = new StringBuilder(number.substring(1, 7));

            number = new StringBuilder(number.substring(1, 7));
        }

        LogUtil.i(TAG, "clickNumber digits->"+digits);
        // The time is shown at once; the seek waits for the delayed message.
        timeShift_time.setText(Tool.formatTimeShiftNum(digits.toString()));
        mHandler.removeMessages(SHOW_TIMESHIFT_NUMBER);
        Message msg = mHandler.obtainMessage(SHOW_TIMESHIFT_NUMBER);
        // toString copies the digits, so later changes to number do not alter the queued entry.
        msg.obj = digits.toString();
        mHandler.sendMessageDelayed(msg, 3000);
    }
    
    /**
     * Up moves toward index 0, the newest date, and stops there with a tip. A date not in the list
     * gives -1, and nothing happens.
     */
    private void up()
    {
        if (!Tool.isListEmpty(MujiTVApplication.playBackDateList))
        {
            // indexOf compares with equals, so curEpgDateStr must match a listed string exactly.
            int index = MujiTVApplication.playBackDateList
                    .indexOf(curEpgDateStr);
            LogUtil.i(TAG, "it's up, index->" + index);
            if (index==0)
            {
                ToastUtil.show(R.string.timeshift_today_tip);
            }
            else if (index > 0)
            {
                index -= 1;
                // For example, from index 3, up selects index 2.
                setDate(index);
            }
        }
    }
    
    /**
     * Down moves toward older dates and stops at the last one with a tip. A date not in the list
     * gives -1, which falls into the second branch and selects index 0.
     */
    private void down()
    {
        if (!Tool.isListEmpty(MujiTVApplication.playBackDateList))
        {
            int index = MujiTVApplication.playBackDateList
                    .indexOf(curEpgDateStr);
            LogUtil.i(TAG, "it's down, index->" + index);
            int sum = MujiTVApplication.playBackDateList.size();
            // For example, with 7 dates, index 6 shows the tip and index 3 moves to 4.
            if (index == sum-1)
            {
                ToastUtil.show(R.string.timeshift_last_tip);
            }
            else if(index<sum-1)
            {
                index += 1;
                setDate(index);
            }
        }
    }
    
    /**
     * Runs only when the two-argument list check passes for index. curStartTime is set to now only
     * the first time, so later date changes keep the current clock time. Seek state and the step
     * size are reset.
     */
    private void setDate( int index ){
        LogUtil.i(TAG, "setDate index->" + index);
        {
            if (!Tool.isListEmpty(MujiTVApplication.playBackDateList,index))
            {
                curEpgDateStr = MujiTVApplication.playBackDateList
                            .get(index);
                try{
                    timeShift_date.setText(Tool.dayForWeek(curEpgDateStr));
                }catch( Exception e ){
                    timeShift_date.setText(curEpgDateStr);
                }
                // -1 only before the first date is set; later calls keep the base, and
                // REAL_JUMP_DATE then moves it onto the new date.
                if (curStartTime == -1)
                {
                    curStartTime = System.currentTimeMillis() / 1000;
                    timeShift_time.setText(Tool.getHHMMss(curStartTime));
                }
                
                // A release right after the date change then queues no seek, except in the
                // first-left-release case.
                hasEnterDown = false;
                
                // A seek still waiting from left or right would play at -1 and make it the base
                // time; the date jump starts from that position instead.
                mHandler.removeMessages(REAL_SEEK);
                seekEndTime = -1;
                // pressCount and timeShift go back to their starting values, so the next step is
                // 30 seconds.
                pressCount = 0;
                timeShift = 30;
            }
        }
    }

    /**
     * The panel is half the screen width while the window covers the full screen. With no date
     * from the activity, the first listed date is selected. Otherwise that date is kept and the
     * same reset as setDate is applied.
     */
    private void initView()
    {
        timeShift_time = (TextView) findViewById(R.id.timeShift_time);
        timeShift_date = (TextView) findViewById(R.id.timeShift_date);
        View timeshiftParent=findViewById(R.id.timeshift_parent);
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) timeshiftParent.getLayoutParams();
        // Only the panel width is set here; its height and placement come from the layout.
        params.width=MujiTVApplication.deviceSize.deviceWidth/2;
        
        LogUtil.e(TAG, "initView curTSEpgDate->"+mContext.curTSEpgDate);
        if( TextUtils.isEmpty( mContext.curTSEpgDate ) ){
            // start from the first date
            setDate(0);
        }else{
            // The activity's date is taken without checking it against playBackDateList.
            curEpgDateStr = mContext.curTSEpgDate;
            try
            {
                timeShift_date.setText(Tool.dayForWeek(curEpgDateStr));
            }
            catch (Exception e)
            {
                timeShift_date.setText(curEpgDateStr);
            }
            // Still -1 on the first build, so the base starts at the current time.
            if (curStartTime == -1)
            {
                curStartTime = System.currentTimeMillis() / 1000;
                timeShift_time.setText(Tool.getHHMMss(curStartTime));
            }
            
            hasEnterDown = false;
            
            // The same reset as setDate, except that no pending REAL_SEEK is removed.
            seekEndTime = -1;
            pressCount = 0;
            timeShift = 30;
        }
    }

    /**
     * Removing the pending dismiss first keeps only one queued, so the 5-second timeout counts
     * from the latest call.
     */
    private void delayDismiss()
    {
        mHandler.removeMessages(DISMISS_DIALOG);
        mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG,DISMISS_DELAY_TIME);
    }

}
