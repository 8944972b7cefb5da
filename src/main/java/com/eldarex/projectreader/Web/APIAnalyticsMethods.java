/*
 * Builds one XML analytics event per user action and hands it, together with a fixed set of HTTP
 * headers, to NetworkManager for upload. Every public method follows the same path. It returns
 * silently unless SettingsManager allows user statistics and NetworkManager reports a connection.
 * It then writes an event element with id, time, api-version and volatile attributes, and a
 * required-parameters element holding the event's own key/type/value parameters followed by the
 * device and app parameters from addGeneralParameters. Finally it posts the text to the event path
 * under Constants.serverBase. The class shares no state between calls: each call creates its own
 * serializer, writer and header table, and an IOException while writing drops that event.
 */
package com.eldarex.projectreader.Web;

import android.content.Context;
import android.util.Xml;

import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Settings.SettingsManager;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Dictionary;
import java.util.Hashtable;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds no fields; each static method builds and sends one complete event on its own, so methods
 * can be called in any order and any number of times.
 */
public class APIAnalyticsMethods {
    /**
     * Sends the new-account-registered event, which carries only the general parameters. When
     * statistics are not allowed or the device is offline it returns at once and nothing is kept
     * for a later retry.
     */
    public static void userRegistered(Context context) {
        // Both managers are created on every call, before either guard, so even a call that
        // returns early pays for their construction.
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        // Consent is checked before connectivity, so for a user who has not allowed statistics the
        // network state is never queried.
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        // Xml.newSerializer returns a new serializer each time, and it writes only into this
        // call's StringWriter, so two events never mix their output.
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        // Hashtable throws NullPointerException for a null key or value, so the machine id from
        // GlobalMethods must not be null; these puts run outside the try block, and that exception
        // is not an IOException, so it would reach the caller.
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        // Product-Id and Client-Version-Id are literal strings repeated in every event method;
        // changing either means changing all of them to keep the events consistent.
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        // Only IOException is caught, and the upload call is the last statement inside the try, so
        // any failed write skips the upload and the event is lost rather than sent half-built.
        try {
            // The output must be set before any other serializer call; startDocument and every tag
            // write go to this writer.
            xmlSerializer.setOutput(writer);
            // Writes the XML declaration with UTF-8 as the encoding label and standalone set to
            // true; because the target is a character Writer, the label only names the encoding
            // and no bytes are produced here.
            xmlSerializer.startDocument("UTF-8", true);
            // Attributes may only be written straight after startTag and before any child tag or
            // text, which is why all four event attributes come before required-parameters is
            // opened.
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "new-account-registered");
            // The time is the client clock in milliseconds since the Unix epoch, written as
            // decimal text, so a reading of 1234567 becomes "1234567"; it is taken while the XML
            // is built, not when the upload runs.
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            // Every parameter, event-specific and general alike, sits inside this single
            // required-parameters element.
            xmlSerializer.startTag("", "required-parameters");
            // addGeneralParameters writes six more parameter elements into the still-open
            // required-parameters element and returns the serializer it was given, so the
            // reassignment leaves the reference unchanged.
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            // endDocument closes any tags still open and flushes the serializer, which is why
            // writer.toString() on the next line yields the complete document.
            xmlSerializer.endDocument();
            // The finished text is passed with the header table to NetworkManager; the URL is the
            // event path appended to whatever Constants.serverBase returns for the given base.
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            // The failure is only printed; the caller receives no return value or exception
            // telling it the event was dropped.
            e.printStackTrace();
        }
    }

    /**
     * Sends account-already-registered with the same envelope and general parameters as
     * userRegistered; the event id is the only thing the receiver can use to tell the two cases
     * apart.
     */
    public static void accountAlreadyExists(Context context) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        // Same two silent guards as every event method; neither logs, so an event that never
        // arrives may have stopped at either one with no trace on the client.
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            // This id is the only difference from the userRegistered body.
            xmlSerializer.attribute("", "id", "account-already-registered");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            // No event-specific parameters are written, so required-parameters holds just the six
            // general ones.
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            // As elsewhere, a write failure prints the trace and the event is not uploaded.
            e.printStackTrace();
        }
    }

    /**
     * Reports a logout with only the general parameters. The consent flag is read at the moment of
     * the call, so the event follows whatever the setting holds when logout happens.
     */
    public static void userLoggedOut(Context context) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        // If statistics are disallowed at logout time, no logout event is produced even if earlier
        // events of the same session were sent.
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            // The event id is user-logout; the method name and the id differ in wording, so
            // anything matching on the id must use this text.
            xmlSerializer.attribute("", "id", "user-logout");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records one STRING parameter holding the url text, placed ahead of the general parameters.
     */
    public static void urlOpened(Context context, String url) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "url-opened");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            // Each event-specific parameter is a parameter element whose key and type are
            // attributes and whose value is the text content; the serializer escapes characters
            // such as & and < in that text, so a raw URL can be written.
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "url");
            xmlSerializer.attribute("", "type", "STRING");
            // The url is written exactly as passed; no trimming, normalising or length limit is
            // applied here.
            xmlSerializer.text(url);
            xmlSerializer.endTag("", "parameter");
            // General parameters always follow the event's own parameters, so url is the first
            // child of required-parameters.
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records which button was pressed and the view it was pressed in, as two STRING parameters.
     */
    public static void backButtonPressed(Context context, String button, String inView) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "back-button-pressed");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            // The key is button; both this parameter and in-view below are written
            // unconditionally, so an empty string produces an element with empty text.
            xmlSerializer.attribute("", "key", "button");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(button);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            // in-view uses the same key as in loadedSewable and syncedWithMachine, so the receiver
            // can relate the events through it.
            xmlSerializer.attribute("", "key", "in-view");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(inView);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a change of category with the new category first and the previous one second, both
     * as STRING parameters.
     */
    public static void categoryChanged(Context context, String category, String fromCategory) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "category-changed");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            // The new category is sent under the key category.
            xmlSerializer.attribute("", "key", "category");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(category);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            // The previous category goes under from-category; no comparison between the two values
            // is made, so calling with equal values still sends an event.
            xmlSerializer.attribute("", "key", "from-category");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(fromCategory);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a loaded project: project-id, an optional fabric, and the selected product id under
     * a key taken from Constants.
     */
    public static void loadedProject(Context context, String projectId, String fabric, String selectedProductId) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "loaded-project");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "project-id");
            xmlSerializer.attribute("", "type", "STRING");
            // project-id is always written, with no check for empty text.
            xmlSerializer.text(projectId);
            xmlSerializer.endTag("", "parameter");
            // Fabric is written only when the GlobalMethods check returns false; when it returns
            // true the event has no fabric key at all, unlike enlargeImageZoomed,
            // loadedPresentable and loadedSewable, which send the key with empty text.
            if(!GlobalMethods.inPfaff()) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "fabric");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(fabric);
                xmlSerializer.endTag("", "parameter");
            }
            xmlSerializer.startTag("", "parameter");
            // The key text is the toString of the AnalyticsKeys enum constant, which
            // machineModelSelected also uses, so changing that constant changes the key in both
            // events.
            xmlSerializer.attribute("", "key", Constants.AnalyticsKeys.SelectedProductId.toString());
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(selectedProductId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a video start with its presentable, start offset, project and step, plus an optional
     * synced machine model and a fabric that depends on the GlobalMethods check.
     */
    public static void videoStartsPlaying(Context context, String presentableId, int animationStartTimeInSeconds, String projectId, int stepNumber, String syncedWithMachineModel, String fabric) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "video-starts-playing");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "presentable-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(presentableId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "animation-start-time-in-seconds");
            // INTEGER values are written with String.valueOf, so a start at 90 seconds becomes
            // "90" and a negative value keeps its minus sign; no range check is applied.
            xmlSerializer.attribute("", "type", "INTEGER");
            xmlSerializer.text(String.valueOf(animationStartTimeInSeconds));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "project-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(projectId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "step-number");
            xmlSerializer.attribute("", "type", "INTEGER");
            // stepNumber is written the same way, so step 3 is sent as "3".
            xmlSerializer.text(String.valueOf(stepNumber));
            xmlSerializer.endTag("", "parameter");
            // isEmpty is called directly on syncedWithMachineModel, so callers must pass a
            // non-null string; an empty string drops the parameter entirely.
            if(!syncedWithMachineModel.isEmpty()) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "synced-with-machine-model");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(syncedWithMachineModel);
                xmlSerializer.endTag("", "parameter");
            }
            // Fabric follows the same rule as in loadedProject: omitted when the GlobalMethods
            // check returns true, sent as passed otherwise.
            if(!GlobalMethods.inPfaff()) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "fabric");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(fabric);
                xmlSerializer.endTag("", "parameter");
            }
            // The general parameters are appended after all optional ones, so their position
            // varies with how many optional parameters were written.
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the end of a video with its length and end offset in seconds, plus the same project,
     * step, synced model and fabric parameters as videoStartsPlaying.
     */
    public static void videoEndsPlaying(Context context, String presentableId, int animationLengthInSeconds, int animationEndTimeInSeconds, String projectId, int stepNumber, String syncedWithMachineModel, String fabric) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            // The id written is video-stops-playing, not a form of the method name; anything
            // matching on the id must use this text.
            xmlSerializer.attribute("", "id", "video-stops-playing");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "presentable-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(presentableId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            // Length and end offset are separate INTEGER parameters; for a 120-second clip stopped
            // at 45 seconds they are sent as "120" and "45", and no relation between them is
            // checked.
            xmlSerializer.attribute("", "key", "animation-length-in-seconds");
            xmlSerializer.attribute("", "type", "INTEGER");
            xmlSerializer.text(String.valueOf(animationLengthInSeconds));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "animation-end-time-in-seconds");
            xmlSerializer.attribute("", "type", "INTEGER");
            xmlSerializer.text(String.valueOf(animationEndTimeInSeconds));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "project-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(projectId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "step-number");
            xmlSerializer.attribute("", "type", "INTEGER");
            // stepNumber becomes decimal text, so step 7 is sent as "7".
            xmlSerializer.text(String.valueOf(stepNumber));
            xmlSerializer.endTag("", "parameter");
            // As in videoStartsPlaying, syncedWithMachineModel must be non-null and an empty value
            // drops the parameter.
            if(!syncedWithMachineModel.isEmpty()) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "synced-with-machine-model");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(syncedWithMachineModel);
                xmlSerializer.endTag("", "parameter");
            }
            // Fabric is omitted entirely when the GlobalMethods check returns true.
            if(!GlobalMethods.inPfaff()) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "fabric");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(fabric);
                xmlSerializer.endTag("", "parameter");
            }
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a zoom on an enlarged image with project, step, fabric and an optional presentable
     * id.
     */
    public static void enlargeImageZoomed(Context context, String zoom, String projectId, int stepNumber, String fabric, String presentableId) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "enlarge-image-zoomed");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "zoom");
            // zoom arrives as text but is labelled FLOAT, so callers must pass a decimal string
            // such as "1.5"; nothing here parses or validates it.
            xmlSerializer.attribute("", "type", "FLOAT");
            xmlSerializer.text(zoom);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "project-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(projectId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "step-number");
            xmlSerializer.attribute("", "type", "INTEGER");
            // stepNumber is the only numeric argument here and is converted with String.valueOf,
            // so 2 becomes "2".
            xmlSerializer.text(String.valueOf(stepNumber));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "fabric");
            xmlSerializer.attribute("", "type", "STRING");
            // The fabric key is always present here, but its text is empty when the GlobalMethods
            // check returns true, so receivers see an empty value rather than a missing key.
            xmlSerializer.text(GlobalMethods.inPfaff() ? "" : fabric);
            xmlSerializer.endTag("", "parameter");
            // presentable-id is optional: both null and a zero-length string skip it, so a caller
            // without a presentable may pass either.
            if(presentableId != null && presentableId.length() > 0) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "presentable-id");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(presentableId);
                xmlSerializer.endTag("", "parameter");
            }
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records entry into a view as a single STRING parameter named view-entered.
     */
    public static void viewEntered(Context context, String viewEntered) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "view-entered");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            // The key matches the view-entered key in viewExited, so entries and exits can be
            // paired by it.
            xmlSerializer.attribute("", "key", "view-entered");
            xmlSerializer.attribute("", "type", "STRING");
            // Written unconditionally, so an empty name sends an empty value rather than dropping
            // the parameter.
            xmlSerializer.text(viewEntered);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records leaving a view, the optional view being entered next, and the whole seconds spent in
     * the exited view.
     */
    public static void viewExited(Context context, String viewExited, String viewEntered, int timeSpentInSeconds) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "view-exited");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            // view-exited is always written, even when empty.
            xmlSerializer.attribute("", "key", "view-exited");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(viewExited);
            xmlSerializer.endTag("", "parameter");
            // view-entered is optional here and checked for both null and empty, unlike the
            // unconditional parameter in viewEntered.
            if(viewEntered != null && !viewEntered.isEmpty()) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "view-entered");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(viewEntered);
                xmlSerializer.endTag("", "parameter");
            }
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "time-spent-in-seconds");
            xmlSerializer.attribute("", "type", "INTEGER");
            // The time spent is sent as decimal text, so 75 seconds becomes "75"; the value is not
            // checked for being negative.
            xmlSerializer.text(String.valueOf(timeSpentInSeconds));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a step change with the new and previous step numbers, a time-per-word value, the
     * project, an optional synced model and a fabric that depends on the GlobalMethods check.
     */
    public static void stepChanged(Context context, int stepNumber, int fromStepNumber, String timePerWordSeconds, String projectId, String syncedWithMachineModel, String fabric) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "step-changed");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "project-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(projectId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "step-number");
            xmlSerializer.attribute("", "type", "INTEGER");
            // The new step goes under step-number and the previous one under from-step-number;
            // moving from step 2 to step 3 sends "3" and "2", and equal values are sent unchanged.
            xmlSerializer.text(String.valueOf(stepNumber));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "from-step-number");
            xmlSerializer.attribute("", "type", "INTEGER");
            xmlSerializer.text(String.valueOf(fromStepNumber));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "time-per-word-seconds");
            // time-per-word-seconds is passed through as STRING, not a number, so any rounding or
            // formatting is left to the caller.
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(timePerWordSeconds);
            xmlSerializer.endTag("", "parameter");
            // syncedWithMachineModel must be non-null, because isEmpty is called on it; an empty
            // value drops the parameter.
            if(!syncedWithMachineModel.isEmpty()) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "synced-with-machine-model");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(syncedWithMachineModel);
                xmlSerializer.endTag("", "parameter");
            }
            // Fabric is omitted when the GlobalMethods check returns true, matching the video
            // events.
            if(!GlobalMethods.inPfaff()) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "fabric");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(fabric);
                xmlSerializer.endTag("", "parameter");
            }
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a loaded presentable with its type, project, step, synced machine model and fabric,
     * all written unconditionally.
     */
    public static void loadedPresentable(Context context, String presentableId, String type, String projectId, int stepNumber, String syncedWithMachineModel, String fabric) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            // The id is load-presentable, which differs in wording from the method name.
            xmlSerializer.attribute("", "id", "load-presentable");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "presentable-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(presentableId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            // The parameter's key is the literal word type; it is the value of the key attribute,
            // so it does not collide with the separate type attribute on the same element.
            xmlSerializer.attribute("", "key", "type");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(type);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "project-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(projectId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "step-number");
            xmlSerializer.attribute("", "type", "INTEGER");
            xmlSerializer.text(String.valueOf(stepNumber));
            xmlSerializer.endTag("", "parameter");
            // Unlike the video and step events, synced-with-machine-model is always written here,
            // so an empty string produces an empty parameter instead of none.
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "synced-with-machine-model");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(syncedWithMachineModel);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "fabric");
            xmlSerializer.attribute("", "type", "STRING");
            // Fabric is always present, blanked to empty text when the GlobalMethods check returns
            // true.
            xmlSerializer.text(GlobalMethods.inPfaff() ? "" : fabric);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a loaded sewable with step, view, project, synced machine model and fabric, all
     * written unconditionally.
     */
    public static void loadedSewable(Context context, String sewableId, int stepNumber, String inView, String projectId, String syncedWithMachineModel, String fabric) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            // The id is load-sewable, which differs in wording from the method name.
            xmlSerializer.attribute("", "id", "load-sewable");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "sewable-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(sewableId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "step-number");
            xmlSerializer.attribute("", "type", "INTEGER");
            // stepNumber is sent as decimal text, so step 5 becomes "5".
            xmlSerializer.text(String.valueOf(stepNumber));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "in-view");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(inView);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "project-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(projectId);
            xmlSerializer.endTag("", "parameter");
            // As in loadedPresentable, the synced model parameter is always present, even when
            // empty.
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "synced-with-machine-model");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(syncedWithMachineModel);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "fabric");
            xmlSerializer.attribute("", "type", "STRING");
            // Fabric is always present, but blank when the GlobalMethods check returns true.
            xmlSerializer.text(GlobalMethods.inPfaff() ? "" : fabric);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a fabric change with project, step and synced machine model, all written
     * unconditionally.
     */
    public static void fabricChanged(Context context, String fabric, String projectId, int stepNumber, String syncedWithMachineModel) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "fabric-changed");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "fabric");
            xmlSerializer.attribute("", "type", "STRING");
            // Fabric is written exactly as passed, without the GlobalMethods check the other
            // events apply.
            xmlSerializer.text(fabric);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "project-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(projectId);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "step-number");
            xmlSerializer.attribute("", "type", "INTEGER");
            xmlSerializer.text(String.valueOf(stepNumber));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "synced-with-machine-model");
            xmlSerializer.attribute("", "type", "STRING");
            // The synced model is always written here, so an empty string yields an empty
            // parameter.
            xmlSerializer.text(syncedWithMachineModel);
            xmlSerializer.endTag("", "parameter");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a sync with a machine. Every event-specific argument is optional and skipped only
     * when null; an empty string is still written as an empty parameter.
     */
    public static void syncedWithMachine(Context context, String projectId, String from, String inView, String sewableId, String machineModel, String stepNumber, String fabric) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            // The id is sync-with-machine, which differs in wording from the method name.
            xmlSerializer.attribute("", "id", "sync-with-machine");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            // Each null check controls only its own parameter, so passing all of them as null
            // sends an event with just the general parameters.
            if(projectId != null) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "project-id");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(projectId);
                xmlSerializer.endTag("", "parameter");
            }
            if(from != null) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "from");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(from);
                xmlSerializer.endTag("", "parameter");
            }
            if(inView != null) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "in-view");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(inView);
                xmlSerializer.endTag("", "parameter");
            }
            if(sewableId != null) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "sewable-id");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(sewableId);
                xmlSerializer.endTag("", "parameter");
            }
            if(machineModel != null) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "machine-model");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(machineModel);
                xmlSerializer.endTag("", "parameter");
            }
            // stepNumber arrives as text but is labelled INTEGER, so callers must supply decimal
            // digits such as "4"; no parsing is done here.
            if(stepNumber != null) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "step-number");
                xmlSerializer.attribute("", "type", "INTEGER");
                xmlSerializer.text(stepNumber);
                xmlSerializer.endTag("", "parameter");
            }
            // Fabric combines two rules: a null fabric omits the key, and a non-null one is still
            // blanked to empty text when the GlobalMethods check returns true.
            if(fabric != null) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", "fabric");
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(GlobalMethods.inPfaff() ? "" : fabric);
                xmlSerializer.endTag("", "parameter");
            }
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a machine model selection with the selected product id, an optional previous product
     * id and whether the selection came from settings.
     */
    public static void machineModelSelected(Context context, String selectedProductId, String lastProductId, boolean machineSelectedFromSettings) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            // The event id comes from the toString of an AnalyticsEventName constant rather than a
            // literal, unlike every other event here.
            xmlSerializer.attribute("", "id", Constants.AnalyticsEventName.MachineModelSelected.toString());
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", Constants.AnalyticsKeys.SelectedProductId.toString());
            xmlSerializer.attribute("", "type", "STRING");
            // selectedProductId is written unconditionally, so an empty string is sent as an empty
            // value.
            xmlSerializer.text(selectedProductId);
            xmlSerializer.endTag("", "parameter");
            // The last product id is sent only when it is non-null and non-empty, so a first-ever
            // selection can pass either form.
            if(lastProductId != null && !lastProductId.isEmpty()) {
                xmlSerializer.startTag("", "parameter");
                xmlSerializer.attribute("", "key", Constants.AnalyticsKeys.LastProductId.toString());
                xmlSerializer.attribute("", "type", "STRING");
                xmlSerializer.text(lastProductId);
                xmlSerializer.endTag("", "parameter");
            }
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", Constants.AnalyticsKeys.MachineSelectedFromSettings.toString());
            xmlSerializer.attribute("", "type", "BOOLEAN");
            // The boolean is written with String.valueOf, giving the text true or false under the
            // BOOLEAN type.
            xmlSerializer.text(String.valueOf(machineSelectedFromSettings));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records that analytics were turned on and whether that happened from settings. Because
     * consent is checked first, the event is sent only if allowUserStatistics already returns
     * true, so a caller reporting the change must store the new setting before calling.
     */
    public static void analyticsEnabled(Context context, boolean fromSettings) {
        SettingsManager settingsManager = new SettingsManager(context);
        NetworkManager networkManager = new NetworkManager();
        if(!settingsManager.allowUserStatistics()) return;
        if(!networkManager.isConnectedToNetwork(context)) return;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Dictionary<String, String> headerParameters = new Hashtable<String, String>();
        headerParameters.put("Content-Type", "application/xml");
        headerParameters.put("Machine-Id", GlobalMethods.getMachineIdForAnalytics());
        headerParameters.put("Product-Id", "com.mysewnet.pfaff.projectreader");
        headerParameters.put("Client-Version-Id", "1.0.4");
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "event");
            xmlSerializer.attribute("", "id", "analytics-enabled");
            xmlSerializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
            xmlSerializer.attribute("", "api-version", "0");
            xmlSerializer.attribute("", "volatile", "false");
            xmlSerializer.startTag("", "required-parameters");
            xmlSerializer.startTag("", "parameter");
            // from-settings is the only event-specific parameter.
            xmlSerializer.attribute("", "key", "from-settings");
            xmlSerializer.attribute("", "type", "BOOLEAN");
            // Sent as the text true or false.
            xmlSerializer.text(String.valueOf(fromSettings));
            xmlSerializer.endTag("", "parameter");
            xmlSerializer = addGeneralParameters(context, xmlSerializer);
            xmlSerializer.endTag("", "required-parameters");
            xmlSerializer.endTag("", "event");
            xmlSerializer.endDocument();
            networkManager.runUploadAnalyticsTask(Constants.serverBase("https://events.analytics-server.example") + "/server/rest/machine/event/", headerParameters, writer.toString());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends six parameters describing the device and the app to whatever element is currently
     * open, so every caller invokes it between startTag and endTag of required-parameters, after
     * its own parameters. It returns the serializer it was given. If a write throws IOException it
     * stops at that point, prints the trace and still returns the serializer, and the caller
     * carries on closing its own tags.
     */
    private static XmlSerializer addGeneralParameters(Context context, XmlSerializer xmlSerializer) {
        try {
            xmlSerializer.startTag("", "parameter");
            // Region, model, language and OS version come from GlobalMethods and are read again on
            // every event, so a change to the device settings appears in the next event without a
            // restart.
            xmlSerializer.attribute("", "key", "device-region-id");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(GlobalMethods.getDeviceRegion());
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "device-model");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(GlobalMethods.getDeviceModel());
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "device-language");
            xmlSerializer.attribute("", "type", "STRING");
            xmlSerializer.text(GlobalMethods.getDeviceLanguage());
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "device-os");
            xmlSerializer.attribute("", "type", "STRING");
            // device-os is the fixed text Android rather than a queried value.
            xmlSerializer.text("Android");
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "device-os-version");
            xmlSerializer.attribute("", "type", "STRING");
            // The OS version text is whatever GlobalMethods.getAndroidVersion returns, sent as
            // STRING rather than as a number.
            xmlSerializer.text(GlobalMethods.getAndroidVersion());
            xmlSerializer.endTag("", "parameter");
            xmlSerializer.startTag("", "parameter");
            xmlSerializer.attribute("", "key", "app-language");
            xmlSerializer.attribute("", "type", "STRING");
            // app-language is read from the app's string resources through the Context, so it
            // follows the resource configuration the app resolves and can differ from
            // device-language.
            xmlSerializer.text(context.getString(R.string.app_language));
            xmlSerializer.endTag("", "parameter");
        } catch(IOException e) {
            e.printStackTrace();
        }
        // Returning the argument lets callers write the reassignment form used throughout; the
        // reference they hold does not change.
        return xmlSerializer;
    }
}
