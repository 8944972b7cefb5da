package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A language-tagged heading text with an optional fabric. Only language and text are required.
 */
public class Heading implements Serializable {
	private String language;
	private String text;
	private String fabric;

	/**
	 * Constructor for headings not contained in an array.
	 * @param language A language code.
	 * @param text A heading string.
	 * @param fabric The heading's fabric.
	 */
	private Heading (@NonNull String language,
	                 @NonNull String text,
	                 @NonNull String fabric){
		// The remap below is case-sensitive: only exactly "no" becomes "nb", and "NO" is kept as
		// given.
		this.language = language;
		this.text = text;
		this.fabric = fabric;
		// - Change the 'language' abbreviation 'no' to 'nb' (short for 'Norwegian bokmal')
		if (this.language.equals ("no")) { this.language = "nb"; }
	} // END CONSTRUCTOR: Heading (@NonNull String, @NonNull String, @NonNull String)

	/**
	 * Constructor for headings that are contained in an array.
	 * @param parameters A {@link HashMap} objects with the following data:
	 *   1.) language {@link String} object comprised of a language code, and
	 *   2.) text {@link String} object comprised of "text associated with the heading...", and
	 *   3.) fabric {@link String} object comprised of the heading's fabric (optional).
	 */
	private Heading (@NonNull HashMap<String, Object> parameters){
	// - Validate the attribute values contained in the parameters passed to this method:
		// - Validate and initialize the 'language' attribute:
		String language;
		// Language and text are required. A missing or non-String value returns early, leaving
		// every field null, so HeadingFactory.create returns null.
		try {
			language =
					(String) parameters.get (ProjectConstants.HeadingAttribute.Language.toString ());
		} catch (java.lang.ClassCastException exC) {
			return;
		} // END TRY/CATCH: try/(String) parameters.get (ProjectConstants.HeadingAttribute.Language.toString ())
		if (language == null) { return; }

		// - Validate and initialize the 'text' attribute:
		String text;
		try {
			text = (String) parameters.get (ProjectConstants.HeadingAttribute.Text.toString ());
		} catch (java.lang.ClassCastException exC) {
			return;
		} // END TRY/CATCH: try/(String) parameters.get (ProjectConstants.HeadingAttribute.Text.toString ())
		if (text == null) { return; }

		// - Validate and initialize the 'fabric' attribute:
		String fabric;
		// Fabric is optional: a missing or non-String value becomes "" instead of aborting.
		try {
			fabric = (String) parameters.get (ProjectConstants.HeadingAttribute.Fabric.toString ());
			if (fabric == null) { fabric = ""; }
		} catch (java.lang.ClassCastException exC) {
			fabric = "";
		} // END TRY/CATCH: try/(String) parameters.get (ProjectConstants.HeadingAttribute.Fabric.toString ())

	// - If the program logic reaches this far, then it can be assumed that, to the best of the
	//   validation code's abilities, the attributes contained in the parameters variable are valid:
		this.language = language;
		this.text = text;
		this.fabric = fabric;
		// - Change the 'language' abbreviation 'no' to 'nb' (short for 'Norwegian bokmal')
		if (this.language.equals ("no")) { this.language = "nb"; }
	} // END CONSTRUCTOR: Heading (@NonNull HashMap<String, Object>)


	/**
	 * Class properties getters
	 */
	public String getLanguage () { return language; }
	public String getText () { return text; }
	public String getFabric () { return fabric; }


	/**
	 * Object validation
	 */
	private boolean isInitializedValuesValid () {
		// - Verify that the 'language' and 'text' variables have been assigned non-null, non-empty values:
		if (this.language == null) { return false; }
		// Both language and text must be non-empty. The "no" remap runs before this check and
		// never empties the language.
		if (this.language.isEmpty ()) { return false; }
		if (this.text == null) { return false; }
		if (this.text.isEmpty ()) { return false; }
	// - If the 'isInitializedValuesValid' program logic has reached this far, it can be assumed
	//   that the this instance's 'language' and 'text' variables have been properly
	//   initialized and assigned non-null and non-empty values:
		return true;
	}


	/**
	 * Internal heading factory
	 */
	static class HeadingFactory {
		@Nullable
		public static Heading create (@NonNull String language,
		                              @NonNull String text,
		                              @NonNull String fabric) {
			// Returns null rather than throwing when language or text is empty.
			Heading heading = new Heading (language, text, fabric);
			if (heading.isInitializedValuesValid ()) { return heading; }
			return null;
		}

		@Nullable
		public static Heading create (@NonNull HashMap<String, Object> parameters)
		{
			Heading heading = new Heading (parameters);
			if (heading.isInitializedValuesValid ()) { return heading; }
			return null;
		}
	}
}
