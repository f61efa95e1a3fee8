/*
 * Stand-in for the media chooser's picker (on no registry): ticks images of the Pictures folder
 * and broadcasts their paths.
 */
package com.learnncode.mediachooser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import picker.PickerSettings;

public class HomeFragmentActivity extends Activity {

	private final ArrayList<String> paths = new ArrayList<>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File[] files = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).listFiles();
		// Lists files of the Pictures folder by name, whereas the library's picker queries the
		// MediaStore.
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)"))
				paths.add(f.getAbsolutePath());
		}
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_multiple_choice, paths));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.getCheckedItemCount() > PickerSettings.getLimit())
					listView.setItemChecked(position, false);
			}
		});
		Button done = new Button(this);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked.get(i))
						list.add(paths.get(i));
				}
				sendBroadcast(new Intent("lNc_imageSelectedAction")
						.setPackage(getPackageName()).putStringArrayListExtra("list", list));
				finish();
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(done);
		root.addView(listView);
		setContentView(root);
	}
}
