/*
 * Binds a list of FileNode entries to rows of the pdf_file_list_item layout, showing each file's
 * name, time and size, plus a selection icon while edit mode is on. getView reuses recycled rows
 * through a ViewHolder kept in each row's tag. reflashItem2SelectStatus reads that same tag to
 * repaint one visible row's icon without rebinding the whole list. The list and edit mode are
 * replaced through setters, which only store the new value until the list is redrawn.
 */
package com.ixvovo.application.pdfmake.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.bean.FileNode;

import java.util.List;

public class PDFFileListAdapter extends BaseAdapter {
    private List<FileNode> mFileList;
    private Context mContext;
    protected boolean mIsEditMode;

    public PDFFileListAdapter(Context context, List<FileNode> list) {
        this.mContext = context;
        this.mFileList = list;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so the list view shows nothing
        // instead of failing on a null list.
        return mFileList != null && mFileList.size() > 0 ? mFileList.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and do not stay with a given
        // FileNode when the list is replaced.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row gets a new ViewHolder; recycled rows reuse the one in their
        // tag and skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.pdf_file_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileNode file = mFileList.get(position);

        // Both the icon and its container are set in each branch because a recycled row may still
        // carry the other mode's visibility.
        if (mIsEditMode) {
            holder.fileIsSelect.setVisibility(View.VISIBLE);
            holder.fileIsSelectRl.setVisibility(View.VISIBLE);
            if (file.ismFileIsSelected()) {
                holder.fileIsSelect.setImageResource(R.drawable.ic_file_select);
            } else {
                holder.fileIsSelect.setImageResource(R.drawable.ic_file_unselect);
            }
        } else {
            holder.fileIsSelect.setVisibility(View.GONE);
            holder.fileIsSelectRl.setVisibility(View.GONE);
        }

        holder.fileName.setText(file.getmFileName());
        holder.fileTime.setText(file.getmFileTime());
        holder.fileSize.setText(file.getmFileSize());
        return convertView;
    }

    private class ViewHolder {
        public ViewHolder(View view) {
            fileName = (TextView) view.findViewById(R.id.explor_file_name);
            fileTime = (TextView) view.findViewById(R.id.explor_file_time);
            fileSize = (TextView) view.findViewById(R.id.explor_file_size);
            fileIsSelect = (ImageView) view.findViewById(R.id.explor_file_select);
            fileIsSelectRl = (RelativeLayout) view.findViewById(R.id.explor_file_select_rl);
        }

        TextView fileName, fileSize, fileTime;
        ImageView fileIsSelect;
        RelativeLayout fileIsSelectRl;
    }

    public void reflashItem2SelectStatus(int position, View getViewByPosition) {
        // Precondition: the view must be a row built by getView, otherwise the tag is not a
        // ViewHolder and the cast or the field access fails. Only the icon image changes here, not
        // its visibility.
        ViewHolder holder = (ViewHolder) getViewByPosition.getTag();
        FileNode file = mFileList.get(position);
        if (file.ismFileIsSelected()) {
            holder.fileIsSelect.setImageResource(R.drawable.ic_file_select);
        } else {
            holder.fileIsSelect.setImageResource(R.drawable.ic_file_unselect);
        }
    }

    public boolean ismIsEditMode() {
        return mIsEditMode;
    }

    public void setmIsEditMode(boolean mIsEditMode) {
        // Rows already on screen keep their old look until the adapter is redrawn, for example
        // after notifyDataSetChanged.
        this.mIsEditMode = mIsEditMode;
    }

    /**
     * The adapter keeps the caller's list reference, so the caller's later edits show up on the
     * next redraw.
     */
    public void setmFileList(List<FileNode> mFileList) {
        this.mFileList = mFileList;
    }
}
