/*
 * Defines the model for components of a common dialog. An abstract Component holds a type tag, its
 * view and its owning dialog, with one abstract subclass per kind. Each subclass constructor
 * stamps the matching ComponentType value, so getType identifies the kind without instanceof
 * checks. Concrete instances are obtained through the static createComponent, which delegates to
 * CommonDialogFragment. Checkbox changes have a native entry point,
 * nativeCheckboxesChangedCallback.
 */
package com.belrebex.nativeframework.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.CommonDialogFragmentBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class FeralCommonDialogInterface extends CommonDialogFragmentBase
{
	/**
	 * Only the subclass constructors below assign mType, so any instance built through them
	 * reports a type from 1 to 6.
	 */
	public static abstract class Component
	{
		protected int mType;
		protected View mView;
		protected CommonDialogFragment mDialog;
		
		public abstract View createView(LayoutInflater inflater, ViewGroup container, CommonDialogFragment dialog, Activity parentActivity, boolean lastComponent);
		public final int getType() { return mType; }
		public final View getView() { return mView; }
		public abstract Object getReturnValue();
	}
	
	public static Component createComponent(int type)
	{
		return CommonDialogFragment.createComponent(type);
	}
	
	public static native void nativeCheckboxesChangedCallback(int callbackID, String id, boolean checked);
	
	/**
	 * Source retention keeps the annotation out of the compiled class. Its fields are implicitly
	 * public static final int constants, so code can read them directly, as the constructors below
	 * do.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ComponentType
	{
		public final int PROGRESS_BAR = 1;
		public final int CHECKBOXES = 2;
		public final int TEXT = 3;
		public final int SPINNER = 4;
		public final int MESSAGE = 5;
		public final int DATE_PICKER = 6;
	};
	
	public static abstract class ComponentProgressBar extends Component
	{
		public ComponentProgressBar()
		{
			mType = ComponentType.PROGRESS_BAR;
		}
		
		public String mTitle;
		public String mExplanation;
		public float mPercent;
	}
	
	public static abstract class ComponentCheckboxes extends Component
	{
		public ComponentCheckboxes()
		{
			mType = ComponentType.CHECKBOXES;
		}
		
		/**
		 * Per-checkbox data held in arrays; the abstract setters below address a single checkbox
		 * by its index.
		 */
		public String[] mLabels;
		public long[] mLabelColors;
		public boolean[] mValues;
		public boolean[] mIsDisabled;
		public String[] mIDs;
		public boolean mTableItemsAllowSelection = false;
		public boolean mForceSingleColumn = false;
		public int mOnChangedCallbackID = 0;
		
		public abstract void setLabel(int checkboxIndex, String newLabel);
		public abstract void setChecked(int checkboxIndex, boolean isChecked);
		public abstract void setEnabled(int checkboxIndex, boolean isEnabled);
	}
	
	public static abstract class ComponentText extends Component
	{
		public ComponentText()
		{
			mType = ComponentType.TEXT;
		}
		
		public String mLabel;
		public String mValue;
		public String mHint;
		/**
		 * These are the defaults until a caller overwrites them. The character limit starts at
		 * Integer.MAX_VALUE, although the field is a long.
		 */
		public int mKeyboardMode = 1;
		public int mKeyboardFlags = 0;
		public long mCharacterLimit = Integer.MAX_VALUE;
	}
	
	public static abstract class ComponentSpinner extends Component
	{
		public ComponentSpinner()
		{
			mType = ComponentType.SPINNER;
		}
		
		public String mLabel;
		public int mValue;
		public String[] mOptions;
		public String mID;
	}
	
	public static abstract class ComponentTextMessage extends Component
	{
		public ComponentTextMessage()
		{
			mType = ComponentType.MESSAGE;
		}
		
		public abstract void setTexts(String newTitle, String newMessage, long newTitleColor, long newMessageColor);
		
		public String mTitle;
		public String mMessage;
		public long mTitleColor;
		public long mMessageColor;
	}
	
	public static abstract class ComponentDatePicker extends Component
	{
		public ComponentDatePicker()
		{
			mType = ComponentType.DATE_PICKER;
		}
		
		public int mValue;
	}
}
