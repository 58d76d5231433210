/*
 * Provides an abstract bottom dialog with three buttons from the dialog_bottom layout and leaves
 * it to subclasses to decide what each button does. The constructor inflates the layout and sets
 * this dialog as the click listener of all three buttons. onClick sends each click to one of three
 * abstract hooks and then always dismisses. Subclasses can use the protected buttons right after
 * calling super, because they are filled there.
 */
package com.elretor.bookapp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elretor.bookapp.R;

public abstract class BaseBottomDialog extends Dialog implements View.OnClickListener {

    protected Context context;
    protected Button btn_one;
    protected Button btn_two;
    protected Button btn_cancel;

    public BaseBottomDialog(Context context){
        // The dialog closes when the user taps outside it.
        this(context,true);

    }

    public BaseBottomDialog(Context context, boolean cancelTouchout) {
        super(context, R.style.Dialog);

        this.setCanceledOnTouchOutside(cancelTouchout);

        // The layout has to be set before the findViewById calls below, or they return null.
        this.setContentView(R.layout.dialog_bottom);
        this.context = context;

        this.btn_cancel = (Button) this.findViewById(R.id.btn_cancle);
        this.btn_one = (Button) this.findViewById(R.id.btn_one);
        this.btn_two = (Button) this.findViewById(R.id.btn_two);

        btn_cancel.setOnClickListener(this);
        btn_one.setOnClickListener(this);
        btn_two.setOnClickListener(this);

    }

    public void setText(String one,String two) {
        this.btn_one.setText(one);
        this.btn_two.setText(two);
    }

    @Override
    public void onClick(View v) {

        // A click on an id that matches no case still reaches the dismiss below.
        switch (v.getId()) {
            case R.id.btn_one:
                onConfirmLeft();
                // After either confirm hook, the calling thread waits 100 ms before the dismiss.
                sleep();
                break;
            case R.id.btn_two:
                onConfirmRight();
                sleep();
                break;
            case R.id.btn_cancle:
                onCancel();
                break;
        }
        dismiss();

    }

    public abstract void onConfirmLeft();
    public abstract void onConfirmRight();
    public abstract void onCancel();

    private void sleep(){
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
