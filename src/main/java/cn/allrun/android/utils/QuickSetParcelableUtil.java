package cn.allrun.android.utils;

import android.os.Parcel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Writes a model to a Parcel field by field through reflection, and reads it back into a new
 * instance made with the no-arg constructor. The fields are those of the class and of its
 * superclasses up to Object, superclass first, each class's fields sorted by name; static fields
 * and fields whose type is one of skipTypes (or a subtype of one) are left out, so both sides must
 * pass the same skipTypes. Primitives and enums (by name) are written directly; every other value
 * (String, Integer, Boolean, Parcelable, lists ...) goes through Parcel.writeValue / readValue.
 */
public class QuickSetParcelableUtil {

	private static final Comparator<Field> BY_NAME = new Comparator<Field>() {
		@Override
		public int compare(Field a, Field b) {
			return a.getName().compareTo(b.getName());
		}
	};

	public static void write(Parcel dest, Object obj, Class<?>... skipTypes) {
		try {
			for (Field field : fields(obj.getClass(), skipTypes)) {
				writeField(dest, field, obj);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object read(Parcel src, Class<?> cls, Class<?>... skipTypes) {
		try {
			Constructor<?> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object obj = constructor.newInstance();
			ClassLoader loader = cls.getClassLoader();
			for (Field field : fields(cls, skipTypes)) {
				readField(src, field, obj, loader);
			}
			return obj;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static List<Field> fields(Class<?> cls, Class<?>[] skipTypes) {
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		List<Field> result = new ArrayList<Field>();
		for (Class<?> c : chain) {
			Field[] declared = c.getDeclaredFields();
			Arrays.sort(declared, BY_NAME);
			for (Field field : declared) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
						|| isSkipped(field.getType(), skipTypes)) {
					continue;
				}
				field.setAccessible(true);
				result.add(field);
			}
		}
		return result;
	}

	private static boolean isSkipped(Class<?> type, Class<?>[] skipTypes) {
		for (Class<?> skip : skipTypes) {
			if (skip.isAssignableFrom(type)) {
				return true;
			}
		}
		return false;
	}

	private static void writeField(Parcel dest, Field field, Object obj) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == int.class) {
			dest.writeInt(field.getInt(obj));
		} else if (type == long.class) {
			dest.writeLong(field.getLong(obj));
		} else if (type == boolean.class) {
			dest.writeInt(field.getBoolean(obj) ? 1 : 0);
		} else if (type == float.class) {
			dest.writeFloat(field.getFloat(obj));
		} else if (type == double.class) {
			dest.writeDouble(field.getDouble(obj));
		} else if (type == short.class) {
			dest.writeInt(field.getShort(obj));
		} else if (type == byte.class) {
			dest.writeByte(field.getByte(obj));
		} else if (type == char.class) {
			dest.writeInt(field.getChar(obj));
		} else if (type.isEnum()) {
			Enum<?> value = (Enum<?>) field.get(obj);
			dest.writeString(value == null ? null : value.name());
		} else {
			dest.writeValue(field.get(obj));
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void readField(Parcel src, Field field, Object obj, ClassLoader loader)
			throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == int.class) {
			field.setInt(obj, src.readInt());
		} else if (type == long.class) {
			field.setLong(obj, src.readLong());
		} else if (type == boolean.class) {
			field.setBoolean(obj, src.readInt() != 0);
		} else if (type == float.class) {
			field.setFloat(obj, src.readFloat());
		} else if (type == double.class) {
			field.setDouble(obj, src.readDouble());
		} else if (type == short.class) {
			field.setShort(obj, (short) src.readInt());
		} else if (type == byte.class) {
			field.setByte(obj, src.readByte());
		} else if (type == char.class) {
			field.setChar(obj, (char) src.readInt());
		} else if (type.isEnum()) {
			String name = src.readString();
			field.set(obj, name == null ? null : Enum.valueOf((Class<? extends Enum>) type, name));
		} else {
			field.set(obj, src.readValue(loader));
		}
	}
}
