/*
 * Holds five strings describing a creator: software, email, name, webpage and userId. Instances
 * are built through CreatorFactory, either empty, from explicit values, or from a metadata map.
 * Software is the one required value: the factory methods that take arguments return null unless
 * it is non-empty. The other four fields default to "" when they are missing or are not strings.
 */
package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class Creator implements Serializable {

	private String software;
	private String email;
	private String name;
	private String webpage;
	private String userId;

	// Constructors
	private Creator() {
		software = "";
		email = "";
		name = "";
		webpage = "";
		userId = "";
	}
	private Creator( @NonNull String software, @NonNull String email, @NonNull String name, @NonNull String webpage, @NonNull String userId)	{
		this.software = software;
		this.email = email;
		this.name = name;
		this.webpage = webpage;
		this.userId = userId;
	}
	private Creator( @NonNull HashMap<String,Object> metadataCreator ) {

		// Verify data
		// A missing software value is reason to quit
		String software, email, name, webpage, userId;

		// Test that data is available
		// software:String
		try {
			// A missing or non-String software value makes the constructor return before any field
			// is assigned. All five fields stay null, and the factory returns null.
			software = (String)metadataCreator.get( ProjectConstants.CreatorAttribute.Software.toString() );
			if (software == null) {
				return;
			}
		}
		catch( ClassCastException e)
		{
			return;
		}

		// email:String
		try {
			// For the optional attributes, a missing or wrongly typed value becomes "" instead of
			// failing the whole Creator.
			email = (String)metadataCreator.get( ProjectConstants.CreatorAttribute.Email.toString() );
			if (email == null) {
				email = "";
			}
		}
		catch( ClassCastException e)
		{
			email = "";
		}

		// name:String
		try {
			name = (String)metadataCreator.get( ProjectConstants.CreatorAttribute.Name.toString() );
			if (name == null) {
				name = "";
			}
		}
		catch( ClassCastException e)
		{
			name = "";
		}

		// webpage:String
		try {
			webpage = (String)metadataCreator.get( ProjectConstants.CreatorAttribute.Webpage.toString() );
			if (webpage == null) {
				webpage = "";
			}
		}
		catch( ClassCastException e)
		{
			webpage = "";
		}

		// userId:String
		try {
			userId = (String)metadataCreator.get( ProjectConstants.CreatorAttribute.UserId.toString() );
			if (userId == null) {
				userId = "";
			}
		}
		catch( ClassCastException e)
		{
			userId = "";
		}

		// Init variables
		this.software	= software;
		this.email		= email;
		this.name		= name;
		this.webpage	= webpage;
		this.userId		= userId;
	}

	// Accessors
	public String getSoftware() {
		return software;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getWebpage() {
		return webpage;
	}

	public String getUserId() {
		return userId;
	}

	// Helpers
	private boolean isInitializedValuesValid() {
		// Software should not be a nil value
		if (this.software == null) {return false;}
		// An empty software string is rejected just like null. A map with software "" therefore
		// gives null even though every other value is accepted.
		if (this.software.isEmpty()) {return false;}

		return true;
	}

	// Factories
	static class CreatorFactory {
		@NonNull
		public static Creator create() {
			// Returns without the validity check, so this Creator has an empty software value that
			// the other two factories would reject.
			return new Creator();
		}

		@Nullable
		public static Creator create( @NonNull String software, @NonNull String email, @NonNull String name, @NonNull String webpage, @NonNull String userId)	{
			// With software "", this returns null whatever the other four arguments are.
			Creator creator = new Creator(software,email,name,webpage,userId);
			if (!creator.isInitializedValuesValid()) {return null;}
			return creator;
		}

		@Nullable
		public static Creator create( @NonNull HashMap<String,Object> metadataCreator ) {
			Creator creator = new Creator(metadataCreator);
			if (!creator.isInitializedValuesValid()) {return null;}
			return creator;
		}
	}
}
