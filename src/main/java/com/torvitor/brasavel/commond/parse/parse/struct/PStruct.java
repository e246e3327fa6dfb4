package com.torvitor.brasavel.commond.parse.parse.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.base.PType;
import com.torvitor.brasavel.commond.parse.parse.struct.base.Parsable;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PLong;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A frame layout. Subclasses declare their fields (Parsable or arrays of Parsable, built with
 * Int, Long, Str, Byte and array) in wire order; the layout is the fields in declaration order,
 * those of a superclass first, each element of an array in turn, with no padding. length() is the
 * sum of the field widths.
 */
public abstract class PStruct implements Parsable {
    private byte[] source;
    private int offset;

    protected PInt Int(int bytesLength) {
        return new PInt(bytesLength);
    }

    protected PLong Long(int bytesLength) {
        return new PLong(bytesLength);
    }

    protected PString Str(int bytesLength) {
        return new PString(bytesLength);
    }

    protected PByte Byte(int bytesLength) {
        return new PByte(bytesLength);
    }

    /**
     * count fields like item: item itself first, then empty copies of it.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Parsable> T[] array(T item, int count) {
        T[] items = (T[]) Array.newInstance(item.getClass(), count);
        for (int i = 0; i < count; i++) {
            items[i] = i == 0 ? item : (T) emptyCopy(item);
        }
        return items;
    }

    private static Parsable emptyCopy(Parsable item) {
        if (item instanceof PType) {
            return ((PType) item).copyEmpty();
        }
        try {
            Constructor<? extends Parsable> constructor = item.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(item.getClass().getName(), e);
        }
    }

    /**
     * The layout fields of this struct, in wire order.
     */
    private List<Parsable> fields() {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = getClass(); c != PStruct.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        List<Parsable> fields = new ArrayList<>();
        try {
            for (Class<?> c : classes) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                    Class<?> type = f.getType();
                    boolean isArray = type.isArray() && Parsable.class.isAssignableFrom(type.getComponentType());
                    if (!isArray && !Parsable.class.isAssignableFrom(type)) continue;
                    f.setAccessible(true);
                    Object value = f.get(this);
                    if (isArray) {
                        fields.addAll(Arrays.asList((Parsable[]) value));
                    } else {
                        fields.add((Parsable) value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }

    @Override
    public int length() {
        int length = 0;
        for (Parsable field : fields()) {
            length += field.length();
        }
        return length;
    }

    @Override
    public void serialize(PStructContext bytes) {
        for (Parsable field : fields()) {
            field.serialize(bytes);
        }
    }

    @Override
    public void deserialize(PStructContext bytes) {
        for (Parsable field : fields()) {
            field.deserialize(bytes);
        }
    }

    /**
     * The fields' current values as a new array of length() bytes.
     */
    @Override
    public byte[] serialize() {
        byte[] target = new byte[length()];
        serialize(new PStructContext(target, 0));
        return target;
    }

    public byte[] getTarget() {
        return serialize();
    }

    public void setSource(byte[] source) {
        setSource(source, 0);
    }

    /**
     * Reads the fields from source, starting at offset. The array is kept, so writeToSource can
     * put changed values back in place.
     */
    public void setSource(byte[] source, int offset) {
        this.source = source;
        this.offset = offset;
        deserialize(new PStructContext(source, offset));
    }

    public void writeToSource() {
        serialize(new PStructContext(source, offset));
    }

    public String createPrintMsg() {
        StringBuilder msg = new StringBuilder(getClass().getSimpleName()).append('{');
        List<Parsable> fields = fields();
        for (int i = 0; i < fields.size(); i++) {
            msg.append(i == 0 ? "" : ", ").append(fields.get(i));
        }
        return msg.append('}').toString();
    }

    @Override
    public String toString() {
        return createPrintMsg();
    }
}
