/*
 * Edits one saved passenger passed in as the Serializable "person" extra. onCreate reads the name,
 * card number, vid and card type from it, and init() fills the name and number views and a
 * card-type spinner offering 身份证, 军官证 and 护照. Tapping top_home validates input, copies the edited
 * values back into the Person, starts a background thread that sends them to PassagerService,
 * writes the Person locally through PersonDBHelper, sets result code 2 and finishes. The thread
 * parses the XML reply with XStream and posts UPSUCCESS or UPFAIL to the handler, which shows a
 * toast and, on success, writes the Person to the database again.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Person;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.webservice.PassagerService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 修改乘机人的界面
 * 功能:
 * 	1 修改乘机人的姓名
 * 	2 修改证件类型
 *  3	修改证件号码
 */
public class UpdatePassengerActivity extends Activity implements View.OnClickListener {

	//日志打印的tag值
	private static final String TAG = UpdatePassengerActivity.class.getSimpleName();
	
	private Spinner spinner;//修改证件类型的控件 下拉框
	private Button saveBtn;//确定的按钮
	private Button backBtn;//返回按钮
	private ArrayAdapter<String> adapter;//为Spinner 添加数据源的适配器
	
	/**
	 * The insertion order in init fixes the spinner positions that setSelection and indexOf rely
	 * on.
	 */
	private List<String> list = new ArrayList<String>();
	private TextView cardType;//显示证件类型的文本内容
	
	private Person person;//乘机人对象
	private TextView name;//修改乘机人名字内容
	private TextView cardNum;//修改乘机人证件号码的内容
	private String spinnerStr;//获取证件类型的文本内容
	private String nameStr;//获取乘机人名字文本内容
	private String cardNumStr;//获取乘机人证件号码的文本内容
	/**
	 * Carried over unchanged from the incoming Person and sent back with every update.
	 */
	private String vidStr;//乘机人id的文本内容
	
	private PersonDBHelper helper;//数据库操作类
	/**
	 * Not assigned in this class, so it keeps 0, which onClick passes to person.setId.
	 */
	int id;
	
	//更新数据失败
	private static final int UPFAIL = 1;
	
	//更新数据成功
	private static final int UPSUCCESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载布局到界面上
		setContentView(R.layout.my_car_person_update);
		
		helper = PersonDBHelper.newInstance(this);
		
		//获取表头的返回按钮
		backBtn = (Button) findViewById(R.id.top_return);
		//返回按钮注册单击事件
		backBtn.setOnClickListener(this);
		
		//获取表头的确定按钮
		saveBtn = (Button) findViewById(R.id.top_home);
		//确定按钮注册单击事件
		saveBtn.setOnClickListener(this);
		
		// get data from intent
		Bundle bundle = getIntent().getExtras();
		//获取上个界面传递过来的乘机人对象
		person = (Person) bundle.getSerializable("person");
		//从Person中获取 乘机人的名字
		nameStr = person.getName();
		//从Person中获取 乘机人的证件号码
		cardNumStr = person.getNumber();
		//从Person中获取 乘机人的vid
		vidStr = person.getVid();
		//获取 乘机人的证件类型的文本内容
		spinnerStr = person.getCardType();
		
		// Runs after the fields are read from the Person, because it fills the views from them.
		init();
	}

	/**
	 * 这个方法的作用是初始化控件,为控件绑定数据
	 */
	private void init() {
		spinner = (Spinner) findViewById(R.id.spinnerType);//获取修改证件的spinnerType控件
		name = (TextView) findViewById(R.id.name);//获取修改乘机人名字的控件
		cardType = (TextView) findViewById(R.id.cardType);//获取修改乘机人证件类型的控件
		cardNum = (TextView) findViewById(R.id.cardNum);//获取 修改乘机人证件号码的控件
		
		//把 spinner中的数据以列表形式 显示出来
		this.list.add("身份证");
		this.list.add("军官证");
		this.list.add("护照");

		//1 为Spinner设置 数据源适配器
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		//2 设置Dropdown View 的 在Spinner中的样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//3 把适配器关联到 spinner中
		spinner.setAdapter(adapter);
		
		/**
		 * spinner 注册 点击事件 也就是下拉框中的内容被 选中 触发事件 显示到TextView中
		 */
		spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
					
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Any selection resets the label to the fixed text 证件类型; the chosen type itself is
				// read from the spinner in getParam.
				cardType.setText("证件类型");//这个是在选择了证件类型以后,重新给这个证件类型赋值
				arg0.setVisibility(View.VISIBLE);//设置arg0是可见的,也就是spinner是可见的
			}


			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				cardType.setText("NONE");//如果没有选中任何内容
				arg0.setVisibility(View.VISIBLE);
			}
				
		});
		//为spinner 注册手触摸事件
		spinner.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the spinner's own handling, so it still
				// opens its dropdown.
				return false;
			}
		});
		
		//为spinner 注册焦点变化事件
		spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		// find view and add listener
		saveBtn = (Button) findViewById(R.id.top_home);
		saveBtn.setOnClickListener(this);//注册确定按钮的点击事件
		
		//5 设置值
		if (!"".equals(nameStr)) {
			// A null value also passes this test; setText(null) then shows an empty field.
			name.setText(nameStr);
		}
		if (!"".equals(cardNumStr)) {
			cardNum.setText(cardNumStr);
		}
		if (!"".equals(spinnerStr)) {
			cardType.setText(spinnerStr);
			if (list.contains(spinnerStr)) {
				// A stored type outside the three list entries leaves the spinner on its first
				// item while the label shows the stored text.
				spinner.setSelection(list.indexOf(spinnerStr));
			}
		}
	}
	
	/**
	 * 获取编辑后的内容
	 * 1 名字的文本内容
	 * 2 getText()就是获取EditText的文本内容
	 * 3 cardNum 证件号码的文本内容
	 * 4 获取下拉框的内容
	 */
	private void getParam() {
		// Must run before updateCarPersonThread starts, since the thread reads these fields when
		// it runs.
		nameStr = name.getText().toString();
		cardNumStr = cardNum.getText().toString();
		spinnerStr = spinner.getSelectedItem().toString();
	}
	
	@Override
	public void onClick(View v) {
		// Both header buttons share this listener, so the view id selects the action.
		switch (v.getId()) {
			//选择返回按钮
			case R.id.top_return:
				finish();
				break;
				
			//选择确定保存按钮
			case R.id.top_home:
				
				//4 确定按钮的判断  判断name.getText().toString().trim().equals("")是否为空
				if (name.getText().toString().trim().equals("")) {
					//吐司提示 姓名为空 请输入姓名
					Toast.makeText(UpdatePassengerActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
				
					//证件号码是否为空判断
				} else if (cardNum.getText().toString().trim().equals("")) {
					// Checks run in order: empty name, empty number, then the ID-number pattern;
					// the first failure shows its toast and stops.
					Toast.makeText(UpdatePassengerActivity.this, "证件号码", Toast.LENGTH_LONG).show();
					
					//证件号码不是合法的身份证号码
				} else if (!isCardNum(cardNum.getText().toString().trim())) {
					
					//证件类型是身份证时 号码必须合法
					if (spinner.getSelectedItem().toString().trim().equals("身份证")) {
						Toast.makeText(UpdatePassengerActivity.this, "请输入正确的证件号码", Toast.LENGTH_LONG).show();
					} else {
						if (cardNum.getText().toString().trim().equals("")) {
							Toast.makeText(UpdatePassengerActivity.this, "请输入证件号码", Toast.LENGTH_LONG).show();
						} else {
							 
							getParam();
							Intent intent = new Intent(this, PassengerActivity.class);
							// The bundle stays empty, so the result Intent carries no extras and
							// the caller sees only result code 2.
							Bundle bundle = new Bundle();
								
							person.setId(id);
							person.setName(nameStr);
							person.setCardType(spinnerStr);
							person.setVid(vidStr);
							person.setNumber(cardNumStr);
							person.setIscheck(1);
							
							//调用更新乘机人的接口
							updateCarPersonThread();
							
							//1更新乘机人数据到数据库表中
							helper.updataPerson(person);
							
							//日志
							Log.d("update", person.toString());
							//3 把bundle绑定到Intent上面
							intent.putExtras(bundle);
							//4 表示修改
							setResult(2, intent);
							//finish 以后会返回到上一个界面
							finish();
						}
					}
				} else {
					// Reached when the number matches the ID pattern, whatever card type is
					// selected; a non-matching number such as "E12345678" is accepted only when
					// the type is not 身份证.
					getParam();
					Intent intent = new Intent(this, PassengerActivity.class);
					Bundle bundle = new Bundle();
					
					person.setId(id);
					person.setName(nameStr);
					person.setCardType(spinnerStr);
					person.setVid(vidStr);
					person.setNumber(cardNumStr);
					person.setIscheck(1);
					
					//更新数据到服务器端
					updateCarPersonThread();
					//更新数据到数据库表中
					helper.updataPerson(person);
					//日志
					Log.d("update", person.toString());
					//3 把数据绑定到Intent上面
					intent.putExtras(bundle);
					//4 表示修改
					setResult(2, intent);
					//finish 以后会返回到上一个界面
					finish();
				}
				break;
	
			default:
				break;
		}
		
	}
	
	/**
	 * 处理服务器端更新乘机人的结果
	 */
	private Handler handler = new Handler(){
		// The Handler is created during field initialisation on the main thread, so these toasts
		// run on the UI thread even though the thread below posts the messages.
		public void handleMessage(Message msg){
			switch(msg.what){
			
				//保存失败
				case UPFAIL:
					
					//吐司输出  "保存失败，请稍后重试"
					ToastUtil.makeFailToast(UpdatePassengerActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
					
				//修改成功
				case UPSUCCESS:
					
					//吐司输出  修改成功
					ToastUtil.makeFailToast(UpdatePassengerActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					
					//3 更新数据到数据库中
					PersonDBHelper.newInstance(UpdatePassengerActivity.this).updataPerson(person);
					break;
			}
		}
	};
	
	/**
	 * 更新乘机人的接口
	 */
	private void updateCarPersonThread() {
		
		// The web-service call runs off the main thread and reads nameStr, cardNumStr, spinnerStr
		// and vidStr as they are when it runs.
		new Thread() {
			public void run() {
				
				// get data from service
				
				//调用乘机人更新接口
				String Result = PassagerService.getInstance().UpadatePassager(nameStr, cardNumStr, spinnerStr, vidStr);
				//XStream 截取 WeldeLiaResponse 解析到bean对象
				XStream xstream1 = new XStream();
				// Denies every type first, then allows null, primitives, String, collections,
				// maps, and any class in the response class's package or its subpackages; any
				// other type makes fromXML throw, which the catch below turns into UPFAIL.
				xstream1.addPermission(NoTypePermission.NONE);
				xstream1.addPermission(NullPermission.NULL);
				xstream1.addPermission(PrimitiveTypePermission.PRIMITIVES);
				xstream1.allowTypes(new Class[] { String.class });
				xstream1.allowTypeHierarchy(Collection.class);
				xstream1.allowTypeHierarchy(Map.class);
				xstream1.allowTypesByWildcard(new String[] { WeldeLiaGlobalResponse.class.getPackage().getName() + ".**" });
				// Maps the root element WeldeLiaPassagerResponse, the root of the passenger service's
				// replies (as PassengerUpdActivity reads UpdatePassager), onto WeldeLiaGlobalResponse.
				xstream1.alias("WeldeLiaPassagerResponse", WeldeLiaGlobalResponse.class);
				
				//日志打印接口返回的结果
				Log.i("MyCarPersonUpdActivity", Result);
				// Parsing and the status read share this try, so a malformed reply or a missing
				// Response or Status also ends in UPFAIL.
				try{
					
					//获取 调用接口解析的Response数据
					WeldeLiaGlobalResponse response = (WeldeLiaGlobalResponse) xstream1.fromXML(Result);
					Log.i(TAG+":调用更新接口解析返回结果",Result);
					
					//2 判断调用的返回值是否是0 是0 就是保存成功
					if(response.Response.Status.equals("0")){
						
						// Status "0" means the server saved the change; any other status sends
						// UPFAIL.
						Message message = new Message();
						message.what = UPSUCCESS;
						handler.sendMessage(message);
			        }else{
			        	
			        	Message message = new Message();
						message.what = UPFAIL;
						handler.sendMessage(message);
			        	
			        }
					
				}catch(Exception e){
					// Any exception in parsing or checking is reported to the handler as UPFAIL.
					System.out.println("exception");
					e.getMessage();
					Message message = new Message();
					message.what = UPFAIL;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	
	/**
	 * 判断身份证号码是否合法 编辑内容是否合法
	 * @return 返回的是boolean 类型值
	 */
	public boolean isCardNum(String contentString){
		
		// Exactly 17 digits followed by a digit or uppercase X: "12345678901234567X" matches,
		// while a lowercase x or a 15-digit number does not.
		String cardNoRegex = "^[0-9]{17}([0-9]|X)";// 身份证
		
		// matches() requires the whole string to fit the pattern, so no extra characters are
		// allowed before or after the number.
		return Pattern.compile(cardNoRegex).matcher(contentString).matches();
	}
	

}
