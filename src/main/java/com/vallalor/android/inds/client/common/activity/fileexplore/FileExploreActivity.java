/*
 * Lets the user browse external storage from its root, pick one entry and hand its path back
 * through setResult. Each directory change asks FileUtil.getFileList for a fresh FileInfo list and
 * wraps it in a new FileListAdapter. The selection is kept in the FileInfo flags, which the
 * adapter draws, and mirrored in selectedFileName. onListItemClick, back2Parent, onKeyDown and
 * onClick all read and update the shared state: curFilePath, selectedFileName and whether fileBack
 * is enabled. The intent's show-file flag decides whether files are listed and whether the
 * new-folder button is offered.
 */
package com.vallalor.android.inds.client.common.activity.fileexplore;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * @ClassName: FileExploreActivity
 * @Function: 文件浏览器
 */
public class FileExploreActivity extends ListActivity implements View.OnClickListener{
	/** intent parameter: MatchFile(String) */
	public static final String INTENTPARAMS_MATCHFILE="IntentParams_MatchFile";
	/** intent parameter: MatchDirectory(String) */
	public static final String INTENTPARAMS_MATCHDIRECTORY="IntentParams_MatchDirectory";
	/** intent parameter: isShowFile(boolean),true--show file,false--hide file */
	public static final String INTENTPARAMS_SHOWFILE="IntentParams_ShowFile";
	/** intent parameter: Selected File Path(String) */
	public static final String INTENTPARAMS_SELECTFILE="IntentParams_SelectedFile";

	/** Request Code of startActivityForResult() */
	public static final int FILEEXPLORE_REQUESTCODE=100;
	/** Result Code of startActivityForResult() */
	public static final int FILEEXPLORE_RESULTCODE=101;

	/** the path of sdCard */
	public static final String RootPath=Environment.getExternalStorageDirectory().getAbsolutePath();

	/** Label */
	private static final String TAG="FileExploreActivity";

	/**
	 * The list currently shown; its FileInfo objects carry the selection flags, and list positions
	 * index straight into it.
	 */
	private ArrayList<FileInfo> fileList;

	/**
	 * Passed to both getFileList and the adapter, and also decides whether the new-folder button
	 * is visible.
	 */
	private boolean isShowFile;

	//layout
	private FileListAdapter fileListAdapter;
	private FileUtil fileUtil;
	private Button fileBack;
	private Button fileNew;
	private Button fileSelected;
	private RelativeLayout fileReturn;
	private TextView returnView;
	private TextView curPath;

	//fileExplore status
	private String curFilePath;
	/**
	 * Name, within curFilePath, of the entry picked by the first tap, or null when nothing is
	 * picked.
	 */
	private String selectedFileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explore);

		//get specific data from intent if run in startActivityForResult()
		Intent intent=getIntent();
		// Defaults to true when the caller put no such extra in the intent.
		isShowFile=intent.getBooleanExtra(INTENTPARAMS_SHOWFILE, true);
		Log.i(TAG, "isShowFile="+isShowFile);

		fileUtil=new FileUtil();
		fileList=fileUtil.getFileList(RootPath, isShowFile);
		curFilePath=RootPath;

		fileListAdapter=new FileListAdapter(FileExploreActivity.this,fileList,isShowFile);
		setListAdapter(fileListAdapter);

		fileReturn=(RelativeLayout)findViewById(R.id.fileReturn);
		fileReturn.setOnClickListener(this);
		curPath=(TextView)findViewById(R.id.curFilePath);
		curPath.setText(RootPath);
		returnView=(TextView)findViewById(R.id.returnView);
		returnView.setText("已是首目录");

		fileBack=(Button)findViewById(R.id.fileBack);
		fileBack.setOnClickListener(this);
		fileNew=(Button)findViewById(R.id.fileNew);
		fileNew.setOnClickListener(this);
		// The new-folder button is offered only in directory-only mode, that is when isShowFile is
		// false.
		if (isShowFile) {
			fileNew.setVisibility(View.INVISIBLE);
		}
		else {
			fileNew.setVisibility(View.VISIBLE);
		}
		fileSelected=(Button)findViewById(R.id.fileOk);
		fileSelected.setOnClickListener(this);
		
	}

	/**
	 * A new adapter is built because fileList is replaced by a new object, and the old adapter
	 * still refers to the previous list.
	 */
	private void refreshList(String path){
		fileList=fileUtil.getFileList(path,isShowFile);
		fileListAdapter=new FileListAdapter(FileExploreActivity.this,fileList,isShowFile);
		setListAdapter(fileListAdapter);
	}

	private void back2Parent(){
		String parentPath=FileUtil.getParentPath(curFilePath);
		Log.i(TAG, "parent path="+parentPath);
		refreshList(parentPath);

		curFilePath=parentPath;
		curPath.setText(curFilePath);
		// The parent's list has nothing selected, so the old name is cleared as well.
		selectedFileName=null;
		// Exact string comparison, so only a parent path written exactly like RootPath disables
		// going back.
		if (parentPath.equals(RootPath)) {
			fileBack.setEnabled(false);			
			returnView.setText("已是首目录");
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes up a level while fileBack is enabled and finishes otherwise; true is returned
		// for every key code, so all keys are consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(fileBack.isEnabled()){
				back2Parent();
			}else{
				finish();
			}
		}
		return true;
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.i(TAG, "pos="+position);

		FileInfo file=fileList.get(position);
		// The first tap clears every other flag, so at most one entry is selected.
		if(!file.getSelected()){
			for(FileInfo f:fileList){
				f.setSelected(false);
			}
			file.setSelected(true);
			selectedFileName=file.getName();
		}else{
			// A second tap opens a directory, but on a file it deselects it and clears its name.
			if(file.getDirectory()){
				curFilePath=file.getPath();
				curPath.setText(curFilePath);
				refreshList(curFilePath);
				selectedFileName=null;
				fileBack.setEnabled(true);			
				returnView.setText("返回上一级");
			}else{
				file.setSelected(false);
				selectedFileName=null;
			}
		}

		// Redraws the rows so the check marks follow the changed flags; after refreshList this
		// redraws the new adapter.
		fileListAdapter.notifyDataSetChanged();

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onClick(View v) {
		/**返回父目录*/
		if(v==fileBack||v==fileReturn){
			back2Parent();
			
		}else if(v==fileNew){
			LayoutInflater inflater=LayoutInflater.from(FileExploreActivity.this);
			View vv=inflater.inflate(R.layout.dialog_file_new, null);
			final EditText fileName=(EditText)vv.findViewById(R.id.fileName);

			new AlertDialog.Builder(FileExploreActivity.this)
			.setTitle("新建文件夹")
			.setView(vv)
			.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String newFileName=fileName.getText().toString();
					// An empty name falls back to a fixed default folder name.
					if(newFileName==null||newFileName.equals("")){
						newFileName="新建文件夹";
					}

					File f=new File(curFilePath,newFileName);
					if(!f.exists()){
						try{
							// mkdir creates only one level, directly under curFilePath.
							f.mkdir();
						} catch (SecurityException e){
							e.printStackTrace();
						} 
					}else{
						Toast.makeText(FileExploreActivity.this, "已经存在同名文件夹", Toast.LENGTH_SHORT).show();
					}
					// Runs whether or not a folder was created, so the list is rebuilt with no
					// selection flags set.
					refreshList(curFilePath);
				}		
			})
			.show();
		}else if(v==fileSelected){
			// Confirming needs a selection; without one, only a prompt is shown and the activity
			// stays open.
			if(selectedFileName!=null){
				Toast.makeText(FileExploreActivity.this, "已选定"+selectedFileName, Toast.LENGTH_SHORT).show();
				
				Intent data=new Intent();
				// A separator is appended even for a file; for example, root /sdcard with Music
				// selected gives /sdcard/Music/.
				data.putExtra(INTENTPARAMS_SELECTFILE,curFilePath+File.separator+selectedFileName+File.separator);
				// Uses FILEEXPLORE_RESULTCODE rather than RESULT_OK, so callers must test for that
				// value.
				setResult(FILEEXPLORE_RESULTCODE,data);

				finish();				
			}else{
				Toast.makeText(FileExploreActivity.this, "请先选中文件夹", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
