/*
 * Builds row views for three list kinds chosen by type code: notification rows, the class rows of
 * a people picker, and the coach and student rows under each class. Rows reuse convertView and
 * cache their child views through ViewHolderUtil. Picker rows edit the shared data maps in place.
 * A checkbox tap flips select flags on person maps; then update recomputes the class's
 * all-selected flags and refreshes the adapter held in extra, so every visible row redraws.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldetec.android.sportshappy.R;

import java.util.List;
import java.util.Map;

/**
 * 各列表的行视图：14 通知，17 班级(人员选择一级)，18 班级下的教练与学员(人员选择二级)
 */
public class ItemViewUtil {

	/**
	 * @param extra 类型14为列表的adapter，类型17、18为包含adapter的Map
	 */
	@SuppressWarnings("unchecked")
	public static View getItemView(Context context, View convertView,
			List<Map<String, Object>> data, int position, int type, Object extra) {
		// Types 14 and 17 index data by position. Any other type treats data as the class list,
		// takes the class at extra's group index, and passes position as the child index within
		// that class.
		switch (type) {
		case 14:
			return getNotifyView(context, convertView, data.get(position));
		case 17:
			return getClassView(context, convertView, data.get(position),
					(Map<String, Object>) extra);
		default:
			Map<String, Object> map = (Map<String, Object>) extra;
			return getPeopleView(context, convertView,
					data.get((Integer) map.get("group")), position, map);
		}
	}

	/**
	 * A recycled view comes back unchanged, so each builder overwrites every text, check state and
	 * listener it uses.
	 */
	private static View inflate(Context context, View convertView, int layout) {
		return convertView != null ? convertView
				: LayoutInflater.from(context).inflate(layout, null);
	}

	private static TextView text(View view, int id) {
		return (TextView) ViewHolderUtil.get(view).findView(view, id);
	}

	private static View getNotifyView(Context context, View convertView,
			Map<String, Object> item) {
		View view = inflate(context, convertView, R.layout.item_notify);
		text(view, R.id.item_notify_titleView).setText((String) item.get("title"));
		text(view, R.id.item_notify_fromView).setText((String) item.get("from"));
		text(view, R.id.item_notify_messageView).setText((String) item.get("message"));
		text(view, R.id.item_notify_timeView).setText((String) item.get("time"));
		return view;
	}

	private static View getClassView(Context context, View convertView,
			final Map<String, Object> group, final Map<String, Object> extra) {
		// Class rows reuse the person row layout; only the name and checkbox are set.
		View view = inflate(context, convertView, R.layout.item_people);
		text(view, R.id.item_people_nameView).setText(
				(String) group.get("className"));
		CheckBox check = (CheckBox) text(view, R.id.item_people_check);
		// A missing flag reads as false, because isTrue parses String.valueOf(null) as the text
		// null.
		check.setChecked(isTrue(group.get("isAllSelect")));
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles from the stored flag. If all were selected, every coach and student is
				// cleared; otherwise all are selected, e.g. a class with one of three students
				// chosen becomes fully selected.
				boolean select = !isTrue(group.get("isAllSelect"));
				selectAll(people(group, "coach"), select);
				selectAll(people(group, "students"), select);
				update(group, extra);
			}
		});
		return view;
	}

	/**
	 * 二级列表依次为：教练标题、各教练、学员标题、各学员
	 */
	private static View getPeopleView(Context context, View convertView,
			final Map<String, Object> group, int child,
			final Map<String, Object> extra) {
		View view = inflate(context, convertView, R.layout.item_people);
		final List<Map<String, Object>> coachs = people(group, "coach");
		final List<Map<String, Object>> students = people(group, "students");
		// Children run: heading, coaches, heading, students. With 2 coaches, child 0 is the coach
		// heading, 1 and 2 are coaches, 3 is the student heading and 4 is the first student.
		final boolean heading = child == 0 || child == coachs.size() + 1;
		// Child 0 and the coach rows map to coaches; the second heading and everything after map
		// to students.
		final List<Map<String, Object>> list = child <= coachs.size() ? coachs : students;
		final Map<String, Object> person = heading ? null
				: list.get(child <= coachs.size() ? child - 1 : child - coachs.size() - 2);
		TextView nameView = text(view, R.id.item_people_nameView);
		// Set on headings and cleared on person rows, so a recycled view does not keep the other
		// kind's state.
		nameView.setSelected(heading);
		CheckBox check = (CheckBox) text(view, R.id.item_people_check);
		if (heading) {
			nameView.setText(list == coachs ? R.string.coachs : R.string.students);
			check.setChecked(isTrue(group.get(list == coachs ? "isAllCoachSelect"
					: "isAllStudentSelect")));
		} else {
			nameView.setText((String) person.get("name"));
			check.setChecked(isTrue(person.get("select")));
		}
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (heading)
					selectAll(list, !isAllSelected(list));
				else
					person.put("select", !isTrue(person.get("select")));
				// Runs after either kind of change, so both section flags and the class flag stay
				// in step.
				update(group, extra);
			}
		});
		return view;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> people(Map<String, Object> group,
			String key) {
		return (List<Map<String, Object>>) group.get(key);
	}

	private static boolean isTrue(Object value) {
		// Accepts Boolean or String values; null and anything other than a case-insensitive true
		// read as false.
		return Boolean.parseBoolean(String.valueOf(value));
	}

	private static void selectAll(List<Map<String, Object>> list, boolean select) {
		for (Map<String, Object> person : list)
			person.put("select", select);
	}

	/**
	 * An empty list counts as all selected. A class with no coaches therefore shows its coach
	 * heading checked, and the class checked once all its students are.
	 */
	private static boolean isAllSelected(List<Map<String, Object>> list) {
		for (Map<String, Object> person : list) {
			if (!isTrue(person.get("select")))
				return false;
		}
		return true;
	}

	/**
	 * 根据每个人的勾选重算全选标记，并刷新列表
	 */
	private static void update(Map<String, Object> group, Map<String, Object> extra) {
		// Flags are recomputed from each person every time, so they cannot drift from the
		// individual selections. extra must hold the expandable adapter under the key adapter.
		boolean coachs = isAllSelected(people(group, "coach"));
		boolean students = isAllSelected(people(group, "students"));
		group.put("isAllCoachSelect", coachs);
		group.put("isAllStudentSelect", students);
		group.put("isAllSelect", coachs && students);
		((BaseExpandableListAdapter) extra.get("adapter")).notifyDataSetChanged();
	}
}
