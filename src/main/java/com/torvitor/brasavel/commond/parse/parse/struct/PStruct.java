package com.torvitor.brasavel.commond.parse.parse.struct;

import com.torvitor.brasavel.commond.parse.parse.struct.base.PType;
import com.torvitor.brasavel.commond.parse.parse.struct.base.Parsable;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PByte;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PLong;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PString;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A frame layout. Subclasses declare their fields in wire order with Int, Long, Str, Byte and
 * array, as field initialisers; those run in declaration order, superclass first, and each field
 * is recorded as it is made. (Reflection can't give that order: on Android's runtime
 * getDeclaredFields lists fields by name.) Arrays take their elements in turn, with no padding,
 * and length() is the sum of the field widths.
 */
public abstract class PStruct implements Parsable {
    private final List<Parsable> fields = new ArrayList<>();
    private byte[] source;
    private int offset;

    private <T extends Parsable> T field(T field) {
        fields.add(field);
        return field;
    }

    protected PInt Int(int bytesLength) {
        return field(new PInt(bytesLength));
    }

    protected PLong Long(int bytesLength) {
        return field(new PLong(bytesLength));
    }

    protected PString Str(int bytesLength) {
        return field(new PString(bytesLength));
    }

    protected PByte Byte(int bytesLength) {
        return field(new PByte(bytesLength));
    }

    /**
     * count fields like item: item itself first, then empty copies of it. An item made by Int,
     * Long, Str or Byte for this call was recorded already and gives its place to the array.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Parsable> T[] array(T item, int count) {
        if (!fields.isEmpty() && fields.get(fields.size() - 1) == item) {
            fields.remove(fields.size() - 1);
        }
        T[] items = (T[]) Array.newInstance(item.getClass(), count);
        for (int i = 0; i < count; i++) {
            items[i] = i == 0 ? item : (T) emptyCopy(item);
            fields.add(items[i]);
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

    @Override
    public int length() {
        int length = 0;
        for (Parsable field : fields) {
            length += field.length();
        }
        return length;
    }

    @Override
    public void serialize(PStructContext bytes) {
        for (Parsable field : fields) {
            field.serialize(bytes);
        }
    }

    @Override
    public void deserialize(PStructContext bytes) {
        for (Parsable field : fields) {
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
