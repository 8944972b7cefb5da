package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One text variant, keyed by language and an optional fabric; built only through BodyFactory,
 * which returns null for invalid input.
 */
public class Body implements Serializable {
	// Attributes
	private String language;
	private CharSequence text;
	private String fabric;

	// Constructors
	private Body(@NonNull String language, @NonNull CharSequence text, @NonNull String fabric) {
		this.language = language;
		this.text = text;
		this.fabric = fabric;

		// Map the generic Norwegian code to Bokmål
		if (this.language.equals("no")) {
			this.language = "nb";
		}
	}
	/**
	 * A missing or wrongly typed language or text ends construction early, leaving the fields null
	 * so BodyFactory returns null. Fabric instead falls back to "".
	 */
	private Body(@NonNull HashMap<String,Object> metadataBody) {

		// Test that data is available
		// language:String
		String language;
		try {
			language = (String)metadataBody.get(ProjectConstants.BodyAttribute.Language.toString());
			if (language == null) {
				return;
			}
		}
		catch (ClassCastException e) {
			return;
		}

		// text:CharSequence
		CharSequence text;
		try {
			text = (CharSequence)metadataBody.get(ProjectConstants.BodyAttribute.Text.toString());
			if (text == null) {
				return;
			}
		}
		catch (ClassCastException e) {
			return;
		}

		// fabric:String
		String fabric;
		try {
			fabric = (String)metadataBody.get(ProjectConstants.BodyAttribute.Fabric.toString());
			// if fabric was not initialized or set properly, set it to empty string instead
			if (fabric == null) {
				fabric = "";
			}
		}
		catch (ClassCastException e) {
			// Use an empty string if the fabric could not be extracted as a proper string.
			fabric = "";
		}

		// Init variables
		this.language 	= language;
		this.text		= text;
		this.fabric		= fabric;

		// Map the generic Norwegian code to Bokmål
		if (this.language.equals("no")) {
			this.language = "nb";
		}
	}

	public String getLanguage() {
		return language;
	}

	public CharSequence getText() {
		return text;
	}

	public String getFabric() {
		return fabric;
	}

	/**
	 * Language must be non-empty and text at least one character long. The "no" to "nb" mapping
	 * runs before this check.
	 */
	private boolean isInitializedValuesValid() {
		if (this.language == null) {return false;}
		if (this.language.isEmpty()) {return false;}
		if (this.text == null) {return false;}
		if (this.text.length() < 1) {return false;}
		//Fabric is allowed to be ""

		return true;
	}

	// Factories
	static class BodyFactory
	{
		@Nullable
		public static Body create( @NonNull String language, @NonNull CharSequence text, @NonNull String fabric)
		{
			Body body = new Body(language, text, fabric);
			if (!body.isInitializedValuesValid()) {return null;}
			return body;
		}
		@Nullable
		public static Body create( @NonNull HashMap<String,Object> metadataBody) {
			Body body = new Body(metadataBody);
			if (!body.isInitializedValuesValid()) {return null;}
			return body;
		}
	}
}
