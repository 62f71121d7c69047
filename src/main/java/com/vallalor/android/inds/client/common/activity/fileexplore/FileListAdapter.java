/*
 * Binds a FileInfo list to list rows, each showing the name, a check mark when the entry is
 * selected, and a type icon. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.vallalor.android.inds.client.common.activity.fileexplore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;

import java.util.ArrayList;

/**
 * @ClassName: FileListAdapter
 * @Function: adapt the arrayList<FileInfo> to ListView
 */
public class FileListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<FileInfo> fileList;
	private boolean isShowFile;
	
	/**
	 * Kept as a field but reassigned on every getView call, so it is only meaningful within that
	 * call.
	 */
	private ViewHolder holder;
	
	private static class ViewHolder{
		TextView fileName;
		ImageView selected;
		ImageView fileType;
	}
	
	public FileListAdapter(Context context,ArrayList<FileInfo> fileList,boolean isShowFile){
		this.fileList=fileList;
		this.inflater=LayoutInflater.from(context);
		this.isShowFile=isShowFile;
	}
	
	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the FileInfo, so callers must look the entry up in their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view; a reused row brings its
		// holder back through getTag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.file_listitem, null);
			
			holder.fileName=(TextView)convertView.findViewById(R.id.fileName);  
			holder.selected=(ImageView)convertView.findViewById(R.id.selected);
			holder.fileType=(ImageView)convertView.findViewById(R.id.imageFolder);
	        
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		if(fileList!=null && fileList.size()!=0){
	    	FileInfo file=fileList.get(position);
	    	
	    	String fileName=file.getName();
	    	holder.fileName.setText(fileName);	    	
	    	
	    	if (file.getSelected()) {
				holder.selected.setVisibility(View.VISIBLE);
			}
	    	else{
	    		holder.selected.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	// Files get an icon chosen by type string, and any value other than the four listed
	    	// gets the text icon; directories, and every row when isShowFile is false, get the
	    	// folder icon.
	    	if (isShowFile && !file.getDirectory()) {
				String type=file.getType();
				
				int fileTypeID;
				
				if (type.equals("image")) {
					fileTypeID=R.drawable.image;
				}
				else if (type.equals("audio")) {
					fileTypeID=R.drawable.audio;
				}
				else if (type.equals("video")) {
					fileTypeID=R.drawable.video;
				}
				else if (type.equals("apk")) {
					fileTypeID=R.drawable.apk;
				}
				else {
					fileTypeID=R.drawable.text;
				}	
				
				holder.fileType.setImageResource(fileTypeID);
			}
			else {
				holder.fileType.setImageResource(R.drawable.folder);				
			}
	     }
		
		return convertView;
	}

}
