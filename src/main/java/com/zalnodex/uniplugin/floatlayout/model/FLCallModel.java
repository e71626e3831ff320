/*
 * Builds a call-info overlay: a translucent panel that can be dragged vertically. It shows a phone
 * number with status, name and two update fields, plus add, input and look buttons. ctrlView
 * drives it. "setNum" sets the number and call type and clears old details when the number
 * changes. "setCdata" fills in loaded details on the view's thread and marks them loaded.
 * showFloatBtn then chooses the visible buttons from callType, whether a ghid is present and the
 * SysConfig flags. Each button sends its type, phone and ghid to TJUNIPlugin.getFloatViewClick and
 * closes the window, as cancel also does.
 */
package com.zalnodex.uniplugin.floatlayout.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalnodex.uniplugin.R;
import com.zalnodex.uniplugin.SysConfig;
import com.zalnodex.uniplugin.TJUNIPlugin;

public class FLCallModel  implements IFloatLayoutModel {
    private static final String TAG = FLCallModel.class.toString();
    private final Context context;
    private final WindowManager windowManager;
    private final View view;
    private final WindowManager.LayoutParams layoutParams;
    private final TextView customNumText;
    private final TextView customTypeText;
    private final TextView customNameText;
    private final TextView customUpdateText;
    private final TextView customUptimeText;
    private final ImageButton cancelButton;
    private final Button addButton;
    private final Button inputgjButton;
    private final Button lookButton;
    /**
     * Starts empty, so the first setNum with a non-empty number counts as a new number and clears
     * the panel.
     */
    private String nowPhoneNumber = "";
    private String customGhid = "";
    /**
     * Set by setNum. Only 1, 2 and 3 lead to buttons, and closeFloatView resets the panel only for
     * 3.
     */
    private Integer callType = 0;
    /**
     * Becomes true only when setCdata has filled in the details; until then showFloatBtn changes
     * no visibility.
     */
    private boolean isLoading = false;
    /**
     * Read once from SysConfig in the constructor; a button can be shown only when its flag is
     * exactly the string "true".
     */
    private String showAddbtn = "";
    private String showInputbtn = "";
    private String showLookbtn = "";

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public WindowManager getWindowManager() {
        return windowManager;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }


    public FLCallModel(Context context){

        this.context = context;
        SysConfig sysConfig =  SysConfig.getInstance(null);
        showAddbtn = sysConfig.getAddBtn();
        showInputbtn = sysConfig.getInputBtn();
        showLookbtn = sysConfig.getLookBtn();
        windowManager = (WindowManager)  context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(this.context).inflate(R.layout.floating_callinfo, null);

        layoutParams = new WindowManager.LayoutParams();
        // Not focusable, so keys stay with the app underneath; not touch modal, so touches outside
        // the panel pass through to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // TYPE_APPLICATION_OVERLAY is required for app overlays from Android O on; older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // With centre gravity, x and y are offsets from the screen centre: y = 0 starts the panel
        // in the middle, and dragging moves it up or down from there.
        layoutParams.gravity = Gravity.CENTER;

        layoutParams.x = 0;
        layoutParams.y = 0;
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        // Display width less 50 px, e.g. 1080 gives 1030, which leaves 25 px on each side once
        // centred.
        layoutParams.width = outSize.x - 50;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Lets the floating window be dragged vertically
        view.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen Y of the previous touch event, so each move applies only the distance
            // since the last one.
            private int py;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        py = (int) event.getRawY();
                        break;
                    // Example: press at raw Y 800 and move to 830, which shifts layoutParams.y by
                    // +30. The next move is then measured from 830, so the panel follows the
                    // finger without jumping.
                    case MotionEvent.ACTION_MOVE:
                        int tpy = (int) event.getRawY();

                        int yChanged = tpy - py;

                        py = tpy;

                        layoutParams.y = layoutParams.y + yChanged;
                        windowManager.updateViewLayout(FLCallModel.this.view, layoutParams);
                        break;
                }
                // Returning true consumes every event, so performClick is called by hand to keep
                // click handling and accessibility informed.
                view.performClick();
                return true;
            }
        });

        customNumText = view.findViewById(R.id.customnum);
        customTypeText = view.findViewById(R.id.customtype);
        customNameText = view.findViewById(R.id.customname);
        customUpdateText = view.findViewById(R.id.customupdate);
        customUptimeText = view.findViewById(R.id.customuptime);
        cancelButton = view.findViewById(R.id.btn_cancel);
        addButton = view.findViewById(R.id.addcustom);
        inputgjButton = view.findViewById(R.id.inputgj);
        lookButton = view.findViewById(R.id.lookcustom);
        nowPhoneNumber = "";
        customGhid = "";
        callType = 0;
        isLoading = false;
        // Cancel only closes the window; unlike the other buttons it sends nothing to the plugin.
        cancelButton.setOnClickListener((view)->{
            closeFloatView();
        });
        // Each of the three action buttons sends the same JSON shape, differing only in "type".
        // The phone and ghid are read at click time, so they reflect the latest setNum or
        // setCdata.
        addButton.setOnClickListener((view)->{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","add");
            jsonObject.put("phone",nowPhoneNumber);
            jsonObject.put("ghid",customGhid);
            TJUNIPlugin.getFloatViewClick(jsonObject,this.context);
            closeFloatView();
        });
        inputgjButton.setOnClickListener((view)->{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","input");
            jsonObject.put("phone",nowPhoneNumber);
            jsonObject.put("ghid",customGhid);
            TJUNIPlugin.getFloatViewClick(jsonObject,this.context);
            closeFloatView();
        });
        lookButton.setOnClickListener((view)->{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","look");
            jsonObject.put("phone",nowPhoneNumber);
            jsonObject.put("ghid",customGhid);
            TJUNIPlugin.getFloatViewClick(jsonObject,this.context);
            closeFloatView();
        });
    }

    @Override
    public String getNowPhoneNumber(){
        return nowPhoneNumber;
    }




    /**
     * Unknown types and null data are ignored.
     */
    @Override
    public void ctrlView(String type,Object data){
        switch (type){
            case "setNum":
                if(data != null){
                    JSONObject object = (JSONObject)data;
                    // Only a different number clears old details and hides the buttons. A repeat
                    // setNum for the same number keeps what setCdata loaded and just refreshes the
                    // shown number and callType.
                    if(!nowPhoneNumber.equals(object.getString("num"))){
                        nowPhoneNumber = object.getString("num");
                        customTypeText.setText("");
                        customNameText.setText("加载中");
                        customUpdateText.setText("加载中");
                        customUptimeText.setText("加载中");
                        customGhid = "";
                        callType = 0;
                        isLoading = false;
                        addButton.setVisibility(View.GONE);
                        inputgjButton.setVisibility(View.GONE);
                        lookButton.setVisibility(View.GONE);
                    }
                    customNumText.setText(object.getString("num"));
                    callType = object.getInteger("type");
                    // After a number change isLoading is false, so this changes nothing until
                    // setCdata arrives. For a repeat number it re-applies the buttons with the new
                    // callType.
                    showFloatBtn();
                }
                break;
            case "setCdata":
                if(data != null){
                    JSONObject cData = (JSONObject)data;
                    // post queues the update onto the thread that owns the view, so the text and
                    // visibility changes happen there whatever thread calls ctrlView.
                    view.post(new Runnable() {
                        @Override
                        public void run() {

                            customTypeText.setText(cData.getString("status"));
                            customNameText.setText(cData.getString("name"));
                            customNumText.setText(cData.getString("num"));
                            customUpdateText.setText(cData.getString("update"));
                            customUptimeText.setText(cData.getString("uptime"));
                            // The loaded number and ghid replace the current ones, so button
                            // clicks send these values and a later setNum compares against this
                            // number.
                            nowPhoneNumber = cData.getString("num");
                            customGhid = cData.getString("ghid");
                            isLoading = true;
                            showFloatBtn();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Types 1 and 2 can show only look, and only with a ghid. Type 3 without a ghid can show only
     * add; with a ghid it can show input and look. Each button also needs its flag set to "true".
     * Example: type 3, empty ghid and add flag "true" shows add alone. Other types leave
     * visibility as it was.
     */
    private void showFloatBtn(){
        if(isLoading){
            if(callType == 1 || callType == 2){
                if(customGhid.equals("")){
                    addButton.setVisibility(View.GONE);
                    inputgjButton.setVisibility(View.GONE);
                    lookButton.setVisibility(View.GONE);
                }else {
                    addButton.setVisibility(View.GONE);
                    inputgjButton.setVisibility(View.GONE);
                    if(this.showLookbtn!=null&&this.showLookbtn.equals("true")){
                        lookButton.setVisibility(View.VISIBLE);
                    }else{
                        lookButton.setVisibility(View.GONE);
                    }
                }
            }else{
                if(callType == 3) {
                    if (customGhid.equals("")) {
                        if(this.showAddbtn!=null&&this.showAddbtn.equals("true")){
                            addButton.setVisibility(View.VISIBLE);
                        }else{
                            addButton.setVisibility(View.GONE);
                        }
                        inputgjButton.setVisibility(View.GONE);
                        lookButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.GONE);
                        if(this.showInputbtn!=null&&this.showInputbtn.equals("true")){
                            inputgjButton.setVisibility(View.VISIBLE);
                        }else{
                            inputgjButton.setVisibility(View.GONE);
                        }
                        if(this.showLookbtn!=null&&this.showLookbtn.equals("true")){
                            lookButton.setVisibility(View.VISIBLE);
                        }else{
                            lookButton.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }
    }
    /**
     * Removes the view from the window directly rather than through FloatLayoutManager, so the
     * registry entry stays and show can add the view again later.
     */
    private void closeFloatView() {
        windowManager.removeView(view);
        // Only type 3 resets the panel to its loading state; for other types the last number and
        // details stay in place, and the same number won't clear them on the next setNum.
        if(callType == 3){
            customTypeText.setText("");
            customNameText.setText("加载中");
            customNumText.setText("");
            customUpdateText.setText("加载中");
            customUptimeText.setText("加载中");
            nowPhoneNumber = "";
            customGhid = "";
            callType = 0;
            isLoading = false;
            addButton.setVisibility(View.GONE);
            inputgjButton.setVisibility(View.GONE);
            lookButton.setVisibility(View.GONE);
        }
    }
}
