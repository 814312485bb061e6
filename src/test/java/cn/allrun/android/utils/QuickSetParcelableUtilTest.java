package cn.allrun.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import cn.allrun.model.ImageInFolder;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A model through a Parcel and back with QuickSetParcelableUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QuickSetParcelableUtilTest {

	enum Kind { ONE, TWO }

	static class Base {
		int baseId;
	}

	static class Sample extends Base {
		static int counter = 5;
		int count;
		long time;
		boolean on;
		String name;
		Integer maybe;
		Boolean flag;
		Kind kind;
		ArrayList<ImageInFolder> images = new ArrayList<ImageInFolder>();
		JsonElement json;
	}

	@Test
	public void roundTripKeepsEveryFieldAndSkipsTheGivenTypes() {
		Sample s = new Sample();
		s.baseId = 3;
		s.count = -7;
		s.time = 1234567890123L;
		s.on = true;
		s.name = "名字";
		s.maybe = 42;
		s.flag = Boolean.FALSE;
		s.kind = Kind.TWO;
		ImageInFolder image = new ImageInFolder("/sdcard/a.jpg");
		image.setCompresspath("/cache/a.jpg");
		s.images.add(image);
		s.json = new JsonPrimitive("not parcelable");

		Sample back = roundTrip(s);

		assertEquals(3, back.baseId);
		assertEquals(-7, back.count);
		assertEquals(1234567890123L, back.time);
		assertEquals(true, back.on);
		assertEquals("名字", back.name);
		assertEquals(Integer.valueOf(42), back.maybe);
		assertEquals(Boolean.FALSE, back.flag);
		assertEquals(Kind.TWO, back.kind);
		assertEquals(1, back.images.size());
		assertEquals("/sdcard/a.jpg", back.images.get(0).getPath());
		assertEquals("/cache/a.jpg", back.images.get(0).getCompresspath());
		assertNull(back.json);
		assertEquals(5, Sample.counter);
	}

	@Test
	public void nullsStayNull() {
		Sample s = new Sample();
		s.images = null;

		Sample back = roundTrip(s);

		assertNull(back.name);
		assertNull(back.maybe);
		assertNull(back.flag);
		assertNull(back.kind);
		assertNull(back.images);
	}

	private static Sample roundTrip(Sample s) {
		Parcel parcel = Parcel.obtain();
		try {
			QuickSetParcelableUtil.write(parcel, s, JsonElement.class);
			parcel.writeInt(99);
			parcel.setDataPosition(0);
			Sample back = (Sample) QuickSetParcelableUtil.read(parcel, Sample.class, JsonElement.class);
			// what follows the utility's block is read from the right place
			assertEquals(99, parcel.readInt());
			return back;
		} finally {
			parcel.recycle();
		}
	}
}
