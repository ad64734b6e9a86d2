/*
 * Waits through AppTest.grid, which gives up after about 60 s even if some cells never load. It
 * then prints the path and load state of each attached cell; items that were never laid out count
 * toward the total but get no line.
 */
package com.gardatix.duas.ticstoks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, outside the default test run: builds MainActivity under Robolectric on the bucket
 * folder named by -Dfirebase.storage.root, lets the listing and image loads finish and prints
 * what the grid shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws InterruptedException {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RecyclerView grid = AppTest.grid(activity);
		System.out.println("Grid: " + activity.items.size() + " items");
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			System.out.println(activity.items.get(grid.getChildAdapterPosition(cell)).getPath()
					+ (AppTest.loaded(cell) ? ": image loaded" : ": image not loaded"));
		}
	}
}
