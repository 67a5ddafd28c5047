package com.ixvovo.application.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose items StickyGridHeadersGridView groups under a header: consecutive items with the
 * same header id form one group.
 */
public interface StickyGridHeadersSimpleAdapter {
	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
