/*
 * Holds a list of Body entries and an identifier string, built through AbstractFactory either
 * empty, from given values, or from a metadata map that may first be soft-validated. The factory
 * methods that take arguments run the constructor and then isInitializedValuesValid, returning
 * null when a field was left null. getBodyText picks one body's text by fabric and language
 * preference. The addBody and addBodies methods append to the same list that the constructor
 * stored.
 */
package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.Project.XML.Validators.XMLProjectAbstractDataValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class Abstract implements Serializable {
	// Attributes
	private ArrayList<Body> bodies;
	private String presentableIdentifier;

	// Constructors
	private Abstract() {
		bodies = new ArrayList<>();
		presentableIdentifier = "";
	}
	private Abstract(@NonNull  ArrayList<Body> bodies,
					 @NonNull  String presentableIdentifier) {
		// The given list is stored as is rather than copied, so later addBody calls also change
		// the caller's list.
		this.bodies = bodies;
		this.presentableIdentifier = presentableIdentifier;
	}
	private Abstract( @NonNull HashMap<String,Object> metadataAbstract, boolean softValidate) {

		// If validation fails or gives no corrected map, the constructor returns before any field
		// is assigned. Both fields then stay null, and the factory returns null.
		if (softValidate) {
			// Verify data
			Pair<Boolean, HashMap<String,Object>> abstractValidationPair = new XMLProjectAbstractDataValidator().softValidate(metadataAbstract);
			boolean abstractValidationSucceeded = abstractValidationPair.first;
			if (!abstractValidationSucceeded) {
				return;
			}

			// Check if data is corrected
			HashMap<String, Object> abstractValidationMetadataCorrected = abstractValidationPair.second;
			if (abstractValidationMetadataCorrected == null) {
				return;
			}

			// Use the dictionary with potentially corrected values instead.
			metadataAbstract = abstractValidationMetadataCorrected;
		}

		ArrayList<HashMap<String,Object>> bodies;
		try {
			// A missing key or a value that is not a list falls back to an empty list, so a map
			// without bodies still gives a valid Abstract.
			bodies = (ArrayList<HashMap<String,Object>>)metadataAbstract.get(ProjectConstants.AbstractAttribute.Bodies.toString());
			if (bodies == null) {
				bodies = new ArrayList<>();
			}
		}
		catch ( ClassCastException e )
		{
			bodies = new ArrayList<>();
		}

		// presentableIdentifier:String
		String presentableIdentifier;
		try {
			// A missing or non-String identifier becomes "", which passes the validity check.
			presentableIdentifier = (String)metadataAbstract.get(ProjectConstants.AbstractAttribute.PresentableIdentifier.toString());
			if (presentableIdentifier == null) {
				presentableIdentifier = "";
			}
		}
		catch ( ClassCastException e )
		{
			presentableIdentifier = "";
		}

		// Init variables
		this.bodies						= internalParseBodies(bodies);
		this.presentableIdentifier		= presentableIdentifier;
	}

	// Accessors
	public ArrayList<Body> getBodies() {
		return bodies;
	}
	public String getPresentableIdentifier() {
		return presentableIdentifier;
	}

	@NonNull
	public CharSequence getBodyText(@NonNull String preferredLanguage, @NonNull String preferredFabric)
	{
		// Only bodies whose fabric equals preferredFabric (ignoring case) or is empty are
		// considered. Later matches overwrite the English and preferred-language candidates, while
		// the first match is kept. The order of preference is preferred language (or a body with
		// no language), then English, then the first match, then "". For example, with bodies
		// (de,"A","") and (en,"B","x"), language "fr" and fabric "x", both match: first is "A",
		// English is "B", and none is French, so "B" is returned.
		CharSequence englishBodyText = "";
		CharSequence preferredLanguageBodyText = "";
		CharSequence firstMatchingBodyText = null;
		for (Body body : this.bodies) {
			if (body.getFabric().equalsIgnoreCase(preferredFabric) || body.getFabric().isEmpty()) {
				if (firstMatchingBodyText == null) {
					firstMatchingBodyText = body.getText();
				}
				if (body.getLanguage().equalsIgnoreCase("en")) {
					englishBodyText = body.getText();
				}
				if (body.getLanguage().equalsIgnoreCase(preferredLanguage) || body.getLanguage().isEmpty()) {
					preferredLanguageBodyText = body.getText();
				}
			}
		}

		CharSequence result;
		// A candidate with empty text counts as absent, so the choice falls through to the next
		// tier.
		if (preferredLanguageBodyText.length() > 0) {
			result = preferredLanguageBodyText;
		} else if (englishBodyText.length() > 0) {
			result = englishBodyText;
		} else if (firstMatchingBodyText != null) {
			result = firstMatchingBodyText;
		} else {
			result = "";
		}

		return result;
	}

	// Member functions
	public boolean addBody(@NonNull Body body) {
		this.bodies.add(body);
		return true;
	}
	public boolean addBody(@NonNull String language, @NonNull CharSequence text, @NonNull String fabric)	{
		Body body = Body.BodyFactory.create(language, text, fabric);
		if (body == null) {
			return false;
		}
		this.bodies.add(body);
		return true;
	}
	public boolean addBody(@NonNull HashMap<String,Object> metadataBody)	{
		Body body = Body.BodyFactory.create(metadataBody);
		if (body == null) {
			return false;
		}
		this.bodies.add(body);
		return true;
	}
	/**
	 * All or nothing: the bodies are built into a temporary list, and on the first invalid entry
	 * the method returns false before this.bodies is touched.
	 */
	public boolean addBodies(@NonNull ArrayList<HashMap<String,Object>> metadataBodies)	{
		ArrayList<Body> bodies = new ArrayList<Body>();
		for (HashMap<String,Object> metadataBody : metadataBodies) {
			Body body = Body.BodyFactory.create(metadataBody);
			if (body == null) {
				return false;
			}
			bodies.add(body);
		}
		this.bodies.addAll(bodies);
		return true;
	}

	// Subfunctions
	@SuppressWarnings("WeakerAccess")
	private ArrayList<Body> internalParseBodies(ArrayList<HashMap<String,Object>> metadataBodies) {
		// Unlike addBodies, invalid entries are silently dropped here, so parsing never fails
		// because of a single bad body.
		ArrayList<Body> bodies = new ArrayList<>();
		for (HashMap<String,Object> metadataBody : metadataBodies) {
			Body body = Body.BodyFactory.create(metadataBody);
			if (body != null) {
				bodies.add(body);
			}
		}
		return bodies;
	}

	// Helpers
	private boolean isInitializedValuesValid() {
		// Only nullness is checked, so an empty body list and an empty identifier are both
		// accepted.
		if (this.bodies == null) {return false;}
		if (presentableIdentifier == null) {return false;}

		return true;
	}

	// Factories
	static class AbstractFactory {
		@NonNull
		public static Abstract create()
		{
			// Returns an empty list and an empty identifier without running the validity check.
			return new Abstract();
		}
		@Nullable
		public static Abstract create(
				@NonNull ArrayList<Body> bodies,
				@NonNull String presentableIdentifier) {
			Abstract abstract_new = new Abstract(bodies,presentableIdentifier);
			if (!abstract_new.isInitializedValuesValid()) {return null;}
			return abstract_new;
		}
		@Nullable
		public static Abstract create(
				@NonNull HashMap<String,Object> metadataAbstract, boolean softValidate) {
			Abstract abstract_new = new Abstract(metadataAbstract, softValidate);
			if (!abstract_new.isInitializedValuesValid()) {return null;}
			return abstract_new;
		}
	}
}
