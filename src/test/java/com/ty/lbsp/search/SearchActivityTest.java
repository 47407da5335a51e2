/*
 * Walks SearchActivity from Home. Typing turns 取消 into 搜索 and shows the delete icon, and searching
 * sends the query to the Search API. Each result title marks the query's characters in red. Delete
 * clears the box and the results, the keyboard's search action also searches, and 取消 closes the
 * page.
 */
package com.ty.lbsp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ty.lbsp.Phone;
import com.ty.lbsp.R;
import com.ty.lbsp.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchMarksQueryCharactersAndDeleteClears() throws Exception {
        Phone.server();
        MainActivity main = Phone.open(MainActivity.class, null);
        main.findViewById(R.id.layout_edit_search).performClick();
        SearchActivity activity = (SearchActivity) Phone.openStarted(main);
        EditText edit = activity.findViewById(R.id.edit_search);
        TextView cancel = activity.findViewById(R.id.txt_cancel);
        View delete = activity.findViewById(R.id.img_delete);

        edit.setText("海边");
        assertEquals("搜索", cancel.getText().toString());
        assertEquals(View.VISIBLE, delete.getVisibility());
        cancel.performClick();
        Phone.waitUntil(() -> activity.videoList.size() > 0);
        // The server keeps every request from the whole run, so the last Search request is the one
        // this tap sent.
        assertEquals("海边", Phone.server().requests("Search").get(Phone.server().requests("Search").size() - 1).getString("key"));

        for (int i = 0; i < activity.searchAdapter.getItemCount(); i++) {
            // A holder is created and bound by hand for each position, so no RecyclerView layout
            // pass is needed.
            SearchAdapter.SearchHolder holder = (SearchAdapter.SearchHolder) activity.searchAdapter.onCreateViewHolder(new FrameLayout(activity), 0);
            activity.searchAdapter.onBindViewHolder(holder, i);
            Spanned title = (Spanned) holder.txt_title.getText();
            assertTrue(title.toString().contains("海边"));
            for (int j = 0; j < title.length(); j++) {
                ForegroundColorSpan[] spans = title.getSpans(j, j + 1, ForegroundColorSpan.class);
                boolean marked = spans.length > 0 && spans[0].getForegroundColor() == Color.RED;
                // Marking works per character, not per whole query: in a title such as 海边日落,
                // positions 0 and 1 must be red and 2 and 3 not, and a lone 海 elsewhere would be
                // red too. Only the first span at a position is checked.
                assertEquals(title.toString() + " @" + j, "海边".indexOf(title.charAt(j)) >= 0, marked);
            }
        }

        delete.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        assertEquals(0, activity.searchAdapter.getItemCount());
        assertEquals("取消", cancel.getText().toString());

        edit.setText("红烧");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.waitUntil(() -> activity.videoList.size() > 0);
        assertTrue(activity.videoList.get(0).getTitle().contains("红烧"));
        delete.performClick();
        // With the box cleared the button reads 取消 again, so this tap closes the page.
        cancel.performClick();
        assertTrue(activity.isFinishing());
    }
}
