/*
 * Stand-in for the RongCloud IM kit conversation list screen
 * (io.rong.imkit.fragment.ConversationListFragment), which is not served here.
 * A plain list of the recorded conversations' partners (name when known, else user id), re-read when shown
 * and when the app installs a new user-info provider.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ConversationListFragment extends Fragment {

	private ArrayAdapter<String> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		FrameLayout root = new FrameLayout(context);
		ListView listView = new ListView(context);
		TextView emptyView = new TextView(context);
		emptyView.setText("暂无会话");
		emptyView.setGravity(Gravity.CENTER);
		root.addView(listView);
		root.addView(emptyView);
		listView.setEmptyView(emptyView);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		return root;
	}

	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			mAdapter.clear();
			for (RongIMClient.Conversation conversation : RongIM.getInstance().getConversationList()) {
				mAdapter.add(conversation.getConversationTitle());
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mRefresh.run();
		RongIM.getInstance().setConversationListRefresh(mRefresh);
	}
}
