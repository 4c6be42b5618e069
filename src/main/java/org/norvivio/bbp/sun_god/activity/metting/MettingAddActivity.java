/*
 * Builds and submits a new meeting: onCreate binds the form views, and the init methods fill the
 * spinners from string-array resources, make the province spinner swap the city list, set both
 * dates to today and attach picker dialogs to the date and time fields. addMettingOnClick reads
 * every field, checks the required ones in order and, once they pass, disables the button and
 * posts the form on a background thread. That thread reports back through submitHandl on the main
 * thread, which re-enables the button on failure or closes the screen on success.
 */
package org.norvivio.bbp.sun_god.activity.metting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.norvivio.bbp.sun_god.R;
import org.norvivio.bbp.sun_god.activity.BaseActivity;
import org.norvivio.bbp.sun_god.utils.Alert;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 添加会议界面
 */
public class MettingAddActivity extends BaseActivity {

    /**
     * Same object as this, kept so the anonymous listeners and the handler can pass a Context
     * without naming the outer class.
     */
    private Context mContext;
    private EditText etDateStart;
    private EditText etTimeStart;
    private Spinner spmettingname;
    private EditText etDateEnd;
    private EditText etTimeEnd;
    private EditText etAddress;
    private EditText etAdmini;
    private Spinner spOfficerLevel;
    private EditText etPhone;
    private Spinner spMettingType;
    private EditText etPeopleNum;
    private EditText etInvitees;
    private EditText etNote;
    private Button btnSubmit;
    private Spinner spProvince;
    private Spinner spCity;

    // 记录当前系统日期，作为日期对话框的初始值
    private int mYear;
    /**
     * Zero-based month as Calendar returns it, the form DatePickerDialog expects; only
     * getDateString adds one, when turning it into text.
     */
    private int mMonth;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metting_add);
        mContext = this;

        setTopBtuutonCanToBack();
        setTopTitle(R.string.addMetting);

        etAddress = (EditText) this.findViewById(R.id.etAddMettingAddress);
        etAdmini = (EditText) this.findViewById(R.id.etAddMettingAdministrator);
        spOfficerLevel =  (Spinner) this.findViewById(R.id.spOfficerLevel);
        etPhone = (EditText) this.findViewById(R.id.etAddMettingPhone);
        etPeopleNum = (EditText) this.findViewById(R.id.etAddMettingPeoplesNum);
        etInvitees = (EditText) this.findViewById(R.id.etAddMettingInvitePeoples);
        etNote = (EditText) this.findViewById(R.id.etAddMettingNote);
        btnSubmit = (Button) this.findViewById(R.id.btnAddMettingSubmit);



        // All of these must finish before addMettingOnClick can run, since it dereferences
        // spmettingname, spProvince, spCity, spMettingType and the date and time fields, which
        // only these methods assign.
        initMettingTypeSpinner();
        initDateButton();
        initAddressSpinner();
        initOfficerLevelSpinner();
        initMettingNameSpinner();
    }

    //初始化会议类型下拉框
    private void initMettingTypeSpinner() {
        spMettingType = (Spinner) this.findViewById(R.id.spAddMettingType);
        // The selected item's text, not its position, is what gets sent as categoryId on submit.
        ArrayAdapter<CharSequence> aAdapter = ArrayAdapter.createFromResource(this, R.array.arrays_metting_type, android.R.layout.simple_spinner_item);
        aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMettingType.setAdapter(aAdapter);
    }

    private void initOfficerLevelSpinner() {
        spOfficerLevel = (Spinner) this.findViewById(R.id.spOfficerLevel);
        // The selected text is later sent as the depPosition parameter.
        ArrayAdapter<CharSequence> aAdapter = ArrayAdapter.createFromResource(this, R.array.arrays_officer_level, android.R.layout.simple_spinner_item);
        aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOfficerLevel.setAdapter(aAdapter);
    }

    private void initMettingNameSpinner() {
        spmettingname = (Spinner) this.findViewById(R.id.spmettingname);
        // The selected text is sent as the title parameter and is the first value the submit
        // checks look at.
        ArrayAdapter<CharSequence> aAdapter = ArrayAdapter.createFromResource(this, R.array.arrays_mettingname, android.R.layout.simple_spinner_item);
        aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spmettingname.setAdapter(aAdapter);
    }

    //初始化时间，默认显示当前系统日期
    private void initDateButton() {
        etDateStart = (EditText) this.findViewById(R.id.etAddMettingDateStart);
        etDateEnd = (EditText) this.findViewById(R.id.etAddMettingDateEnd);
        etTimeStart = (EditText) this.findViewById(R.id.etAddMettingTimeStart);
        etTimeEnd = (EditText) this.findViewById(R.id.etAddMettingTimeEnd);

        // Captured once; every date picker opens at this day, not at whatever date a field
        // currently holds.
        Calendar calendar = Calendar.getInstance();//日历对象
        mYear = calendar.get(Calendar.YEAR);//获取当前系统时间年份
        mMonth = calendar.get(Calendar.MONTH);//获取当前系统时间月份
        mDay = calendar.get(Calendar.DAY_OF_MONTH);//获取当前系统时间日

        // Both date fields start with today's text in getDateString form, so a user who never
        // opens a picker submits today as start and end date.
        String todayStr = getDateString(mYear, mMonth, mDay);//记录当前系统时间
        etDateStart.setText(todayStr);
        etDateEnd.setText(todayStr);

        // One listener instance per field, though they hold no state; each dialog writes back only
        // to the view that gained focus.
        etDateStart.setOnFocusChangeListener(new DateEditTextFocusChangeListener());
        etDateEnd.setOnFocusChangeListener(new DateEditTextFocusChangeListener());
        
        // Time fields get no default text, so an untouched time leaves startTime or endTime as the
        // date followed by a single space, and no check below rejects that.
        etTimeStart.setOnFocusChangeListener(new TimeEditTextFocusChangeListener());
        etTimeEnd.setOnFocusChangeListener(new TimeEditTextFocusChangeListener());

    }

    /**
     * 校验输入并在后台线程提交会议
     *
     * @param v
     */
    public void addMettingOnClick(final View v) {
        switch (v.getId()) {
            case R.id.btnAddMettingSubmit:
                // Every value is read before validation, so getPeopleNum runs even when a later
                // check fails; text that Integer.parseInt cannot read throws NumberFormatException
                // here on the main thread.
                final String name = spmettingname.getSelectedItem().toString();
                final String province = spProvince.getSelectedItem().toString();
                final String city = spCity.getSelectedItem().toString();
                final String address = etAddress.getText().toString();
                final String admini = etAdmini.getText().toString();
                final String level = spOfficerLevel.getSelectedItem().toString();
                final String phone = etPhone.getText().toString();
                final String type = spMettingType.getSelectedItem().toString();
                final int num = getPeopleNum();
                final String invitees = etInvitees.getText().toString();
                final String note = etNote.getText().toString();
                // Date and time are joined with exactly one space; nothing compares the start with
                // the end.
                final String startTime = etDateStart.getText().toString() + " " + etTimeStart.getText().toString();
                final String endTime = etDateEnd.getText().toString() + " " + etTimeEnd.getText().toString();
                
             // 判断是否输入为空
                if (!StringUtil.isValid(name)) {// 名称为空
                    spmettingname.requestFocus();
                    Alert.alert(mContext, "名称不能为空");
                } else if (!StringUtil.isValid(admini)) {// 负责人为空
                    etAdmini.requestFocus();
                    Alert.alert(mContext, "负责不能为空");
                } else if (!StringUtil.isValid(phone)) {// 负责人电话为空
                    etPhone.requestFocus();
                    Alert.alert(mContext, "联系电话不能为空");
                } else if (province != null && province.equals("省份选择") && address != null && address.trim().equals("")) {// 地址为空
                    etAddress.requestFocus();
                    Alert.alert(mContext, "请选择地址");
                } else {
                    // Disabling the clicked view before the thread starts blocks a second submit
                    // while the request is in flight; submitHandl turns it back on only for
                    // messages that carry this view.
                    v.setEnabled(false); // 设置按钮不可用

                    // In SimpleDateFormat a year pattern of three letters prints the full year,
                    // just as four letters would, so the creation time carries a full year.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.getDefault());
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("createDateStr", sdf.format(Calendar.getInstance().getTime())); // 当前系统时间（格式："yyy-MM-dd HH:mm:ss"）
                    params.put("startDateStr", startTime); // 起始时间
                    params.put("endDateStr", endTime); // 结束时间
                    // num is 0 when the people field was left empty, so joinPersons is then sent
                    // as "0".
                    params.put("joinPersons", num+""); // 参加人数
                    params.put("officer", admini); // 会务负责人
                    params.put("reMobile", phone); // 负责人电话
                    params.put("specifiedPersons", invitees); // 参与人
                    // Parts are joined with no separator, so "河北省", a city name and the typed
                    // street become one string; if no province was picked, the "省份选择" text itself
                    // ends up in it.
                    params.put("address", province + city + address); // 地址
                    params.put("depPosition", level); // 级别
                    params.put("title", name); // 会务主题
                    params.put("categoryId", type); // 会务类型
                    params.put("description", note); // 会议描述

                    // The request runs off the main thread because Android does not allow network
                    // calls on it; results go back through submitHandl so that only the main
                    // thread touches views.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The URL is ConfigEntity's server value followed by a fixed path
                                // and query; the reply string decides which message code is sent.
                                String result = HttpTool.postRequest(ConfigEntity.getInstance().server + "/FIX/mettingunit/metting?mname=ajaxsave", params);
                                // The reply is matched as an exact string. No reply (null: network
                                // error or not 200) and any other text are failures.
                                if ("1".equals(result)) { // 成功
                                    submitHandl.sendEmptyMessage(1);
                                } else if ("0".equals(result)) {
                                    submitHandl.sendEmptyMessage(1);
                                } else if ("-1".equals(result)) {//无权限
                                    // Sent as an empty message, so the handler shows the
                                    // no-permission toast.
                                    submitHandl.sendEmptyMessage(-1);
                                } else if (result == null) {
                                    submitHandl.sendMessage(submitHandl.obtainMessage(0, v));
                                } else {
                                    // Carries the button so the handler re-enables it; what 0 is
                                    // the busy branch, as the meeting was not saved.
                                    submitHandl.sendMessage(submitHandl.obtainMessage(0, v));
                                }
                            } catch (Exception e) {
                                // Any exception from the request ends the same way as an
                                // unexpected reply: a what-0 message carrying the button.
                                e.printStackTrace();
                                submitHandl.sendMessage(submitHandl.obtainMessage(0, v));
                            }
                        }
                    }).start();
                }
                
                
                
                break;
        }
    }

    /**
     * 处理提交回调函数
     */
    private Handler submitHandl = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 发布完后再把按钮置为可用
            if(msg.obj != null) {
                View btn = (View) msg.obj;
                if(btn != null) {
                    btn.setEnabled(true);
                }
            }
            if (msg.what == -1) {
                Toast.makeText(mContext, "您没有提交会议的权限", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 0) {
                // Covers null replies, unrecognised replies and exceptions alike.
                Toast.makeText(mContext, "系统繁忙，请稍侯再试.", Toast.LENGTH_SHORT).show();
            } else if (getPeopleNum() > 50) {
                new AlertDialog.Builder(mContext).setTitle("注意：").setMessage("您好！如会议计划已确定，请至少提前15天在产品咨询中心提交报备申请!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            } else {
                Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * 参加人数，未填写时为0
     */
    private int getPeopleNum() {
        // Trimmed first, so "  12 " gives 12 and a blank field gives 0; a sign is accepted ("-3"
        // gives -3), and anything Integer.parseInt rejects, including values beyond int range,
        // throws NumberFormatException.
        String num = etPeopleNum.getText().toString().trim();
        return num.length() == 0 ? 0 : Integer.parseInt(num);
    }

    /**
     * 获得字符串型的日期
     *
     * @param year
     * @param month 从0开始的月份
     * @param day
     * @return
     */
    private String getDateString(int year, int month, int day) {
        // No zero padding: month index 8 and day 3 end the string in "-9-3", unlike the time
        // picker, which pads to two digits.
        return year + "-" + (month + 1) + "-" + day;
    }

    //省市选择，默认选择第一个省份
    private void initAddressSpinner() {
        spProvince = (Spinner) this.findViewById(R.id.spAddMettingAddressProvince);
        spCity = (Spinner) this.findViewById(R.id.spAddMettingAddressCity);

        // Once laid out, the spinner reports its initial item through onItemSelected, which is
        // what fills spCity for the first time.
        ArrayAdapter<CharSequence> aAdapter = ArrayAdapter.createFromResource(this, R.array.province, android.R.layout.simple_spinner_item);
        aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProvince.setAdapter(aAdapter);
        spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner) parent;
                // Names are matched by exact text against the branches below; any name not listed,
                // such as the "省份选择" entry the address check looks for, keeps the city_default
                // list.
                String pro = (String) spinner.getItemAtPosition(position);
                ArrayAdapter<CharSequence> cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.city_default, android.R.layout.simple_spinner_item);
                if (pro.equals("河北省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.hebei, android.R.layout.simple_spinner_item);
                } else if (pro.equals("北京市")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.bj, android.R.layout.simple_spinner_item);
                } else if (pro.equals("山西省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.shan1xi, android.R.layout.simple_spinner_item);
                } else if (pro.equals("天津市")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.tianjing, android.R.layout.simple_spinner_item);
                } else if (pro.equals("内蒙古")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.neimeng, android.R.layout.simple_spinner_item);
                } else if (pro.equals("辽宁省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.liaoning, android.R.layout.simple_spinner_item);
                } else if (pro.equals("吉林省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.jilin, android.R.layout.simple_spinner_item);
                } else if (pro.equals("黑龙江省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.heilongjjiang, android.R.layout.simple_spinner_item);
                } else if (pro.equals("上海市")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.shanghai, android.R.layout.simple_spinner_item);
                } else if (pro.equals("江苏省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.jiangsu, android.R.layout.simple_spinner_item);
                } else if (pro.equals("浙江省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.zhejiang, android.R.layout.simple_spinner_item);
                } else if (pro.equals("安徽省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.anhui, android.R.layout.simple_spinner_item);
                } else if (pro.equals("福建省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.fujian, android.R.layout.simple_spinner_item);
                } else if (pro.equals("江西省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.jiangxi, android.R.layout.simple_spinner_item);
                } else if (pro.equals("山东省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.shandong, android.R.layout.simple_spinner_item);
                } else if (pro.equals("河南省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.henan, android.R.layout.simple_spinner_item);
                } else if (pro.equals("湖北省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.hubei, android.R.layout.simple_spinner_item);
                } else if (pro.equals("湖南省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.hunan, android.R.layout.simple_spinner_item);
                } else if (pro.equals("广东省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.guangdong, android.R.layout.simple_spinner_item);
                } else if (pro.equals("广西自治区")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.guangxi, android.R.layout.simple_spinner_item);
                } else if (pro.equals("海南省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.hainan, android.R.layout.simple_spinner_item);
                } else if (pro.equals("重庆市")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.chongqing, android.R.layout.simple_spinner_item);
                } else if (pro.equals("四川省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.sichuan, android.R.layout.simple_spinner_item);
                } else if (pro.equals("贵州省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.guzhou, android.R.layout.simple_spinner_item);
                } else if (pro.equals("云南省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.yunan, android.R.layout.simple_spinner_item);
                } else if (pro.equals("西藏自治区")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.xizang, android.R.layout.simple_spinner_item);
                } else if (pro.equals("陕西省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.shan3xi, android.R.layout.simple_spinner_item);
                } else if (pro.equals("甘肃省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.gansu, android.R.layout.simple_spinner_item);
                } else if (pro.equals("青海省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.qinghai, android.R.layout.simple_spinner_item);
                } else if (pro.equals("宁夏回族自治区")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.ningxia, android.R.layout.simple_spinner_item);
                } else if (pro.equals("新疆维吾尔自治区")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.xinjiang, android.R.layout.simple_spinner_item);
                } else if (pro.equals("香港特别行政区")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.xianggang, android.R.layout.simple_spinner_item);
                } else if (pro.equals("澳门特别行政区")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.aomen, android.R.layout.simple_spinner_item);
                } else if (pro.equals("台湾省")) {
                    cityAdapter = ArrayAdapter.createFromResource(MettingAddActivity.this, R.array.taiwan, android.R.layout.simple_spinner_item);
                }

                // A new adapter is set on every province change, which resets spCity to its first
                // entry and discards a city picked earlier.
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spCity.setAdapter(cityAdapter);

            }

            // No action here: spCity keeps whichever list it last had.
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    
    /**
     * 日期输入框获得焦点时弹出日期对话框
     */
    private final class DateEditTextFocusChangeListener implements View.OnFocusChangeListener {
        /**
         * Runs only when focus changes, so tapping a field that already has focus does not reopen
         * the picker; moving focus away and back does.
         */
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText et = (EditText) v;

            if (hasFocus) {//获取焦点时弹出日期对话框
                new DatePickerDialog(MettingAddActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Overwrites the field with unpadded getDateString text; cancelling the
                        // dialog leaves the field as it was.
                        et.setText(getDateString(year, monthOfYear, dayOfMonth));
                    }
                }, mYear, mMonth, mDay).show();
            }
        }
    }

    /**
     * 时间输入框获得焦点时弹出时间对话框
     */
    private final class TimeEditTextFocusChangeListener implements View.OnFocusChangeListener {

        public void onFocusChange(View v, boolean hasFocus) {
            final EditText et = (EditText) v;

            if (hasFocus) {//获取焦点时弹出时间对话框
                // The picker always starts at 00:00 in 24-hour mode, regardless of the field's
                // current text.
                new TimePickerDialog(MettingAddActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // Pads each part below 10 with a leading zero: hour 9 and minute 5 give
                        // "09:05", hour 14 and minute 30 give "14:30".
                        et.setText(new StringBuilder().append(hourOfDay >= 10 ? hourOfDay : "0" + hourOfDay).append(":").append(minute >= 10 ? minute : "0" + minute).toString());

                    }
                }, 0, 0, true).show();
            }
        }
    }
}
