/*
 * Builds a bottom-aligned dialog in which the user picks either a lock duration or a delay
 * duration in minutes, from two radio groups that together behave as one exclusive choice. Preset
 * radios carry their minutes as text, and each group's fifth radio opens a 24-hour time picker
 * whose result becomes its text. On OK the checked radio's minutes are turned into seconds,
 * zero-padded and passed to the registered Dialogcallback with a type code; cancel only dismisses.
 * The starting selection comes from the current user's stored lock time, read through SPUtils.
 */
package calbelia.mafamily.widgets;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calbelia.love.R;
import com.mofind.android.utils.ActivityUtils;

import calbelia.mafamily.utils.SPUtils;

public class SetLockDialog implements View.OnClickListener{  
    private Context context;  
    
    private Dialog dialog;
    private RadioGroup lockRg;
    private RadioGroup deyRg;
    private Button okBtn;
    private Button cancelBtn;
    private int currentType=0;//1：锁定  2：自定义锁定 3：延迟  4：自定义延迟
    private int currentValue=0;
    private Dialogcallback dialogcallback;
    
    public SetLockDialog(Context context){
    	this.context=context;
    	dialog = new Dialog(context,R.style.lockDialog);
    	Window window = dialog.getWindow();
    	WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = ActivityUtils.mScreenWidth;
		window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.setlockstyle);
		dialog.setContentView(R.layout.dlg_setlock);
		
		lockRg= (RadioGroup) dialog.findViewById(R.id.lockRg);
		deyRg=(RadioGroup) dialog.findViewById(R.id.deyRg);
		okBtn=(Button) dialog.findViewById(R.id.okBtn);
		cancelBtn=(Button) dialog.findViewById(R.id.cancelBtn);
		
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		//锁定radio
		RadioButton lockRdo1=(RadioButton) dialog.findViewById(R.id.lockRdo1);
		// A click on any lock radio clears the delay group, and a click on any delay radio clears
		// the lock group, so after a user click at most one radio is checked across both groups.
		lockRdo1.setOnClickListener(onLockRadioListener);
		RadioButton lockRdo2=(RadioButton) dialog.findViewById(R.id.lockRdo2);
		lockRdo2.setOnClickListener(onLockRadioListener);
		RadioButton lockRdo3=(RadioButton) dialog.findViewById(R.id.lockRdo3);
		lockRdo3.setOnClickListener(onLockRadioListener);
		RadioButton lockRdo4=(RadioButton) dialog.findViewById(R.id.lockRdo4);
		lockRdo4.setOnClickListener(onLockRadioListener);
		RadioButton lockRdo5=(RadioButton) dialog.findViewById(R.id.lockRdo5);
		lockRdo5.setOnClickListener(onLockRadioListener);
		//延迟
		RadioButton deyRdo1=(RadioButton) dialog.findViewById(R.id.deyRdo1);
		deyRdo1.setOnClickListener(onDeyRadioListener);
		RadioButton deyRdo2=(RadioButton) dialog.findViewById(R.id.deyRdo2);
		deyRdo2.setOnClickListener(onDeyRadioListener);
		RadioButton deyRdo3=(RadioButton) dialog.findViewById(R.id.deyRdo3);
		deyRdo3.setOnClickListener(onDeyRadioListener);
		RadioButton deyRdo4=(RadioButton) dialog.findViewById(R.id.deyRdo4);
		deyRdo4.setOnClickListener(onDeyRadioListener);
		RadioButton deyRdo5=(RadioButton) dialog.findViewById(R.id.deyRdo5);
		deyRdo5.setOnClickListener(onDeyRadioListener);
		
		
		// Both groups share one listener that recolors every radio in both groups, so a check or
		// clear in either group refreshes all of them.
		lockRg.setOnCheckedChangeListener(checkedChangeListener);
		deyRg.setOnCheckedChangeListener(checkedChangeListener);
		
		//初始化状态
		int time =Integer.parseInt(SPUtils.getLockTime(SPUtils.getMySelf("myuid")))/60;
		// The stored value is parsed and integer-divided by 60, dropping any remainder, and a
		// non-numeric string makes parseInt throw; "1800" gives 30 and checks the second preset,
		// while "5400" gives 90, which is written onto the custom radio and checked.
		if(time==15)lockRdo1.setChecked(true);
		else if(time==30)lockRdo2.setChecked(true);
		else if(time==45)lockRdo3.setChecked(true);
		else if(time==60)lockRdo4.setChecked(true);
		else{
			lockRdo5.setText(time+"");
			lockRdo5.setChecked(true);
		}
    }
    
    //改变选中的颜色
    final RadioGroup.OnCheckedChangeListener checkedChangeListener =new  RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb;
				// Children are cast to RadioButton, so every child of both groups must be one.
				for(int i=0;i<lockRg.getChildCount();i++){
					rb=(RadioButton) lockRg.getChildAt(i);
					if(rb.isChecked()){//选中的,蓝色的
						rb.setTextColor(0xff00bdff);
					}else{//非选中的，黑色的
						rb.setTextColor(0xff333333);
					}
				}
				for(int i=0;i<deyRg.getChildCount();i++){
					rb=(RadioButton) deyRg.getChildAt(i);
					if(rb.isChecked()){//选中的,蓝色的
						rb.setTextColor(0xff00bdff);
					}else{//非选中的，黑色的
						rb.setTextColor(0xff333333);
					}
				}
			}
     };
     //清除已有的选中
     private void clearRadioGroup(RadioGroup rg){
    	 // clearCheck is called only when some child is checked; an empty group is left alone.
    	 for(int i=0;i<rg.getChildCount();i++){
				RadioButton rb=(RadioButton)rg.getChildAt(i);
				if(rb.isChecked()){
					rg.clearCheck();
					break;
				}
			}
     }
     
     View.OnClickListener onLockRadioListener =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearRadioGroup(deyRg);
				if(v.getId()==R.id.lockRdo5){//自定义锁定
					currentType=2;
					showPicker(currentType);
				}
			}
     };
     final View.OnClickListener onDeyRadioListener =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearRadioGroup(lockRg);
				if(v.getId()==R.id.deyRdo5){//自定义延迟
					currentType=4;
					showPicker(currentType);
				}
			}
     };
     
     /**
      * The picker opens at 00:00 in 24-hour mode, and hours times 60 plus minutes is written as
      * the custom radio's text in the group chosen by type, so 1:30 becomes "90". Cancelling the
      * picker leaves the text unchanged.
      */
     private void showPicker(final int type){
    	 TimePickerDialog timePickerDialog = new TimePickerDialog(context,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							int min=hourOfDay*60+minute;
							if(type==2)
							((RadioButton)dialog.findViewById(R.id.lockRdo5)).setText(min+"");
							else
							((RadioButton)dialog.findViewById(R.id.deyRdo5)).setText(min+"");
						}
					}, 0, 0, true);
			timePickerDialog.setTitle("自定义");
			timePickerDialog.setCancelable(true);
			timePickerDialog.show();
     }
     /**
      * Left-pads to at least four digits by digit count: 900 becomes "0900", 60 becomes "0060",
      * and 1800 stays "1800". Because sizeOfInt returns 1 for every value up to 9, zero and
      * negatives take the three-zero branch.
      */
     private String valueToString(int value){
    	  String valueString;
    	  switch (sizeOfInt(value)) {
    	    case 1: valueString = "000" + value;
    	            break;
    	    case 2: valueString = "00" + value;
    	            break;
    	    case 3: valueString = "0" + value;
    	            break;
    	    default : valueString = value+"";
    	  }
    	  return valueString;
     }
     static final int[] sizeTable ={9,99,999,9999,99999,999999,9999999,99999999,999999999,Integer.MAX_VALUE};//数组位数取值
     /**
      * Returns the decimal digit count of a non-negative int by finding the first table entry not
      * below x; for 900 it passes 9 and 99, stops at 999 and returns 3. The last entry is
      * Integer.MAX_VALUE, so the loop always ends inside the table.
      */
     static int sizeOfInt(int x){
    	 int i = 0;
    	 while(true){
    		 if (x<=sizeTable[i]){
    			 return i+1;
    		 }
    		 i++;
    	 }
     }


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.okBtn:
			RadioButton rb;
			// The lock group is scanned first and then the delay group; because the radio click
			// listeners clear the opposite group, a user's choice leaves a checked button in at
			// most one of them.
			for(int i=0;i<lockRg.getChildCount();i++){
				rb=(RadioButton) lockRg.getChildAt(i);
				if(rb.isChecked()){//选中的
					currentType=1;
					// Text "+" counts as a custom value never picked: type becomes 2, an error
					// toast is shown and no callback fires. Otherwise the text is parsed as
					// minutes and sent as seconds, so "30" gives type 1 and "1800".
					if(rb.getText().toString().equals("+")){//出错了
						currentType=2;
						Toast.makeText(context, "参数错误", 1000).show();;
					}else{
						currentValue=Integer.parseInt(rb.getText().toString());
						if(dialogcallback!=null){
							dialogcallback.dialogdo(currentType, valueToString(currentValue*60));
						}
					}
					break;
				}
			}
			for(int i=0;i<deyRg.getChildCount();i++){
				rb=(RadioButton) deyRg.getChildAt(i);
				if(rb.isChecked()){//选中的
					currentType=3;
					if(rb.getText().toString().equals("+")){//出错了
						currentType=4;
						Toast.makeText(context, "参数错误", 1000).show();;
					}else{
						currentValue=Integer.parseInt(rb.getText().toString());
						if(dialogcallback!=null){
							dialogcallback.dialogdo(currentType, valueToString(currentValue*60));
						}
					}
					break;
				}
			}
			// Both fields go back to 0 after every OK; this path does not dismiss the dialog.
			currentValue=0;currentType=0;
			break;
		case R.id.cancelBtn:
			dialog.dismiss();
			break;
		}
	}
	   public void show(){  
           dialog.show();  
       }  
       public void hide(){  
           dialog.hide();  
       }  
       public void dismiss(){  
           dialog.dismiss();  
       }  
         
       public interface Dialogcallback{  
           /**
            * type is only ever 1 for a lock or 3 for a delay, and value is the duration in seconds
            * as a zero-padded string of at least four digits.
            */
           public void dialogdo(int type,String value);  

       } 
       
       public void setDialogCallback(Dialogcallback dialogcallback){  
           this.dialogcallback=dialogcallback;  
       } 
   
}
