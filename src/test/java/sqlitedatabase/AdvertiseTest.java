package sqlitedatabase;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import device.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AdvertiseTest {

	Advertise db = new Advertise(RuntimeEnvironment.getApplication());

	/** The ads table as HomeFragment's sync, ListAdsFragment and SingleVideoAdsActivity read it by column index. */
	@Test
	public void adsRowsReadByIndexAndDeletedByPath() {
		db.open();
		assertEquals(1, db.insertEntry("7", "a.mp4", "1", "10", "2030-01-01", "video", "sumA", "Ad A"));
		db.insertEntry("8", "b.mp4", "1", "10", "2030-01-01", "video", "sumB", "Ad B");
		Cursor c = db.getSelectedEntries("a.mp4");
		assertTrue(c.moveToFirst());
		assertEquals("7", c.getString(1));
		assertEquals("a.mp4", c.getString(2));
		assertEquals("sumA", c.getString(7)); // the checksum HomeFragment's sync compares
		assertEquals("Ad A", c.getString(8)); // title shown in the ads list
		Cursor rows = db.getADSRows();
		assertEquals("a.mp4", rows.getString(2));
		assertEquals("7", rows.getString(1));
		Cursor rec = db.getAdsRecord("8");
		assertTrue(rec.moveToFirst());
		assertEquals("b.mp4", rec.getString(2));
		assertEquals(2, db.getAdsRowCount());

		db.deleteAdsRecordById("8"); // an id is not a path: nothing goes
		assertEquals(2, db.getAdsRowCount());
		db.deleteAdsRecordById("a.mp4");
		assertEquals(1, db.getAdsRowCount());
		assertEquals(0, db.getSelectedEntries("a.mp4").getCount());
		db.close();
	}

	/** An impression as RingToneActivity records it, read back as HomeFragment's upload reads it. */
	@Test
	public void impressionRowsPerUserAsTheUploadReadsThem() {
		db.open();
		// parameter order: ..., duration, longitude, latitude, ...
		db.insertIMPEntry("key", "appid", "u1", "ad9", "2024-01-02 03:04:05", "7", "104.91", "11.56",
				"Cambodia", "KH", "12000", "PP", "Daun Penh", "Phnom Penh", "012345678");
		db.insertIMPEntry("key", "appid", "u2", "ad9", "2024-01-02 03:04:05", "3", "1", "2", "", "", "", "", "", "", "099");
		db.close();
		assertEquals(1, db.getIMPRowCount("u1"));
		assertEquals(1, db.getIMPRowCount("u2"));
		assertEquals(0, db.getIMPRowCount("u3"));

		Cursor c = db.getIMPRows("u1");
		assertEquals(1, c.getCount());
		assertEquals("key", c.getString(1)); // read as app_id, sent back as app_key
		assertEquals("appid", c.getString(2));
		assertEquals("u1", c.getString(3));
		assertEquals("ad9", c.getString(4));
		assertEquals("2024-01-02 03:04:05", c.getString(5));
		assertEquals("7", c.getString(6));
		assertEquals("11.56", c.getString(7)); // lat
		assertEquals("104.91", c.getString(8)); // lon
		assertEquals("Cambodia", c.getString(9));
		assertEquals("KH", c.getString(10));
		assertEquals("12000", c.getString(11));
		assertEquals("PP", c.getString(12));
		assertEquals("Daun Penh", c.getString(13));
		assertEquals("Phnom Penh", c.getString(14));
		assertEquals("012345678", c.getString(15));
		c.close();

		db.deleteRecord();
		assertEquals(0, db.getIMPRowCount("u1"));
		assertEquals(0, db.getIMPRowCount("u2"));
	}
}
