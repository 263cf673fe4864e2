/*
 * Tagged value with a type code in mType and one field per kind; only the field matching the type
 * carries meaning. toString, equals and the getters all switch on mType and convert between kinds
 * where they allow it. @KeepName keeps the field names intact under code shrinking.
 */
package com.belrebex.nativeframework.types;

import com.google.android.gms.common.annotation.KeepName;

import java.util.Arrays;

public class VariantData
{
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_INTEGER = 0;
	public static final int TYPE_FLOAT = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_BINARY = 3;

	@KeepName public int mType;
	
	// Numbers
	@KeepName public int mInt;
	@KeepName public double mFloat;

	// Strings
	@KeepName public String mString;
	
	// Binary
	@KeepName public byte[] mBinary;

	public VariantData(int type)
	{
		mType = type;
	}

	public final boolean isValid()
	{
		return mType != TYPE_UNKNOWN;
	}

	@Override
	public final String toString()
	{
		switch (mType)
		{
			case TYPE_INTEGER:
				// An integer 42 prints as "42 (I)" and a float 1.5 as "1.5 (F)"; a string prints
				// as itself, even when null.
				return String.valueOf(mInt) + " (I)";
			case TYPE_FLOAT:
				return String.valueOf(mFloat) + " (F)";
			case TYPE_STRING:
				return mString;
			case TYPE_BINARY:
				return "<binary>";
			case TYPE_UNKNOWN:
				return "<invalid>";
		}

		return "<unknown>";
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		
		switch (mType)
		{
			case TYPE_INTEGER:
			{
				if (obj instanceof VariantData)
				{
					VariantData otherVar = (VariantData) obj;
					// Only mInt is compared, not the other value's type, so an integer 0 equals
					// any VariantData whose mInt is still the default 0.
					return mInt == otherVar.mInt;
				}
				else if (obj instanceof Boolean)
				{
					boolean objAsBool = (Boolean)obj;
					// Any non-zero integer equals Boolean.TRUE, and zero equals Boolean.FALSE.
					return objAsBool == (mInt != 0);
				}
				else if (obj instanceof Number)
				{
					Number num = (Number) obj;
					// intValue truncates, so an integer 3 equals the Double 3.9.
					return mInt == num.intValue();
				}
				else if (obj instanceof String)
				{
					// Strings are parsed as integers, so "42" equals an integer 42. A non-numeric
					// string equals nothing.
					int val;
					try
					{
						val = Integer.parseInt(obj.toString());
					}
					catch (NumberFormatException e)
					{
						return false;
					}
					return mInt == val;
				}
				else
				{
					// Any other kind of object is no number.
					return false;
				}
			}
			case TYPE_FLOAT:
			{
				if (obj instanceof VariantData)
				{
					VariantData otherVar = (VariantData) obj;
					// Plain double comparison: NaN equals nothing, and 0.0 equals -0.0.
					return mFloat == otherVar.mFloat;
				}
				else if (obj instanceof Number)
				{
					Number num = (Number) obj;
					// The other number is compared at double precision, the field's own.
					return mFloat == num.doubleValue();
				}
				else
				{
					// Any other kind of object is no number.
					return false;
				}
			}
			case TYPE_STRING:
			{
				if (obj instanceof VariantData)
				{
					VariantData otherVar = (VariantData) obj;
					return otherVar.mString != null && otherVar.mString.equals(mString);
				}
				else
				{
					final String compare = obj.toString();
					return compare.equals(mString);
				}
			}
			case TYPE_BINARY:
			{
				if (obj instanceof VariantData)
				{
					VariantData otherVar = (VariantData) obj;
					// Bytes are compared through their Arrays.toString text, so {1, 2} becomes
					// "[1, 2]", and a null array reads as "null". As a result, a String "[1, 2]"
					// also matches this value.
					return Arrays.toString(otherVar.mBinary).equals(Arrays.toString(mBinary));
				}
				else
				{
					final String compare = obj.toString();
					return compare.equals(Arrays.toString(mBinary));
				}
			}
			case TYPE_UNKNOWN:
			{
				if (obj instanceof VariantData)
				{
					VariantData otherVar = (VariantData) obj;
					return otherVar.mType == TYPE_UNKNOWN;
				}
				else
				{
					return obj.toString().equals("0") || obj.toString().isEmpty() || obj.toString().equals("false");
				}
			}
			default:
				return false;
		}
	}
	
	public final int getInteger()
	{
		switch (mType)
		{
			case TYPE_INTEGER:
				return mInt;
			case TYPE_FLOAT:
			{
				// Math.round on a double yields a long and rounds halves upward, so 2.5 gives 3
				// and -2.5 gives -2. The int cast then wraps any value beyond the int range.
				final long rounded = Math.round(mFloat);
				return (int)rounded;
			}
		}

		return 0;
	}

	public final double getFloat()
	{
		switch (mType)
		{
			case TYPE_INTEGER:
				return mInt;
			case TYPE_FLOAT:
				return mFloat;
			case TYPE_STRING:
				// Throws NumberFormatException for non-numeric text and NullPointerException when
				// mString is null.
				return Double.parseDouble(mString);
		}
		
		return 0.0;
	}
	
	public final boolean getBoolean()
	{
		switch (mType)
		{
			case TYPE_INTEGER:
				return mInt != 0;
			case TYPE_FLOAT:
				return mFloat != 0.0;
		}
		
		// Strings, binary and unknown types read as false, and a NaN float reads as true.
		return false;
	}
	
	public final String getString()
	{
		switch (mType)
		{
			case TYPE_STRING:
				return mString;
		}

		// Only the string type yields a value; no other type is converted.
		return null;
	}
}
