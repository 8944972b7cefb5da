package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An icon image source tagged with a fabric and a language. An empty fabric or language makes the
 * entry match any fabric or language in Group.getGroupIconFileSource.
 */
public class IconFile implements Serializable {
	private String source;
	private String fabric;
	private String language;

	/**
	 * Class constructor.
	 * @param	source The image source; i.e.: xxxx.png, xxx.jpg, xxx.gif
	 * @param	fabric The icon file's fabric
	 * @param	language The icon file's locale language
	 */
	private IconFile (@NonNull String source, @NonNull String fabric, @NonNull String language){
		this.source = source;
		this.fabric = fabric;
		this.language = language;
		// - Change the 'language' abbreviation 'no' to 'nb' (short for 'Norwegian bokmal')
		if (this.language.equals ("no")) { this.language = "nb"; }
	}

	private IconFile (@NonNull HashMap <String, Object> parameters) {
		// - Validate and initialize the 'source' attribute:
		String source;
		// Source is required. A missing or non-String value returns early with every field null,
		// so IconFileFactory.create returns null.
		try {
			source = (String) parameters.get (ProjectConstants.IconFileAttribute.Source.toString ());
		} catch (java.lang.ClassCastException exC) {
			return;
		} // END TRY/CATCH: try/(String) parameters.get (ProjectConstants.IconFileAttribute.Source.toString ())
		if (source == null) { return; }

		// - Validate and initialize the 'fabric' attribute:
		String fabric;
		// Fabric and language are optional and default to ""; a wrong type is treated like a
		// missing value.
		try {
			fabric = (String) parameters.get (ProjectConstants.IconFileAttribute.Fabric.toString ());
			if (fabric == null) { fabric = ""; }
		} catch (java.lang.ClassCastException exC) {
			fabric = "";
		} // END TRY/CATCH: try/(String) parameters.get (ProjectConstants.IconFileAttribute.Fabric.toString ())

		// - Validate and initialize the 'language' attribute:
		String language;
		try {
			language = (String) parameters.get (ProjectConstants.IconFileAttribute.Language.toString ());
			if (language == null) { language = ""; }
		} catch (java.lang.ClassCastException exC) {
			language = "";
		} // END TRY/CATCH: try/(String) parameters.get (ProjectConstants.IconFileAttribute.Language.toString ())

	// - If the program logic has reached this far, then all of the variables used to initialize the
	//   class' data have been properly validated and initialized:
		this.source = source;
		this.fabric = fabric;
		// After the remap below, a stored "no" reads back as "nb", so a lookup passing "no" does
		// not match it as an exact language.
		this.language = language;
		// - Change the 'language' abbreviation 'no' to 'nb' (short for 'Norwegian bokmal')
		if (this.language.equals ("no")) { this.language = "nb"; }
	} // END CONSTRUCTOR: IconFile(@NonNull HashMap<String, Object>)


	/**
	 * Class properties getters:
	 */
	public String getSource () { return this.source; } // END METHOD: String getSource()

	public String getFabric () { return this.fabric; } // END METHOD: String getFabric()

	public String getLanguage () { return this.language; } // END METHOD: String getLanguage()


	/**
	 * Verify that the properties of an instance of this class that were inited with non-default
	 * values.
	 * @return	A boolean code "true" indicates that this instance of the class has valid values;
	 *			otherwise, the variables need to be reviewed.
	 */
	private boolean isInitializedValuesValid ()	{
		// - Verify that all of the required instance variables for this icon file object have been
		//   assigned non-default values:
		if (this.source == null) { return false; }
		// Only source is required, and it must be non-empty; fabric and language may be empty.
		if (this.source.isEmpty ()) { return false; }
	// - At this point in time, it can be assumed that the variables listed above have been
	//   successfully created...
		return true;
	} // END METHOD: boolean isInitializedValuesValid()


	/**
	 * IconFile object "factory".
	 * @description An object factory that contains points of entry for creating IconFile objects.
	 */
	static class IconFileFactory {
		/**
		 * IconFile object entry point.
		 * @param	source The image source; i.e.: xxx.png, xxxx.jpg, xxx.gif
		 * @param	fabric The icon file's fabric
		 * @param	language The icon file's locale language
		 * @return	An IconFile object (if all arguments have been properly assigned valued);
		 *			null if an error occurred during object creation/initialization
		 */
		@Nullable
		public static IconFile create (@NonNull String source,
		                              @NonNull String fabric,
		                              @NonNull String language) {
			// Returns null when source is empty; fabric and language are kept as given.
			IconFile iconFileObj = new IconFile (source, fabric, language);
			if (!iconFileObj.isInitializedValuesValid ()) { return null; }
			else { return iconFileObj; }
		} // IconFile create (@NonNull String source, @NonNull String fabric, @NonNull String language)


		@Nullable
		public static IconFile create (@NonNull HashMap<String, Object> hashMap) {
			IconFile iconFileObj = new IconFile (hashMap);
			if (!iconFileObj.isInitializedValuesValid ()) { return null; }
			return iconFileObj;
		} // END METHOD: IconFile create (@NonNull HashMap<String, Object>)

	} // END CLASS: static class IconFileFactory
} // END CLASS: public class IconFile
