/*
 * Wraps account, machine-messaging and file-area web calls so that each one reports its outcome
 * through a typed callback instead of raw HTTP results. Every static method builds its own
 * NetworkManager and checks connectivity before doing anything else; when offline it reports
 * failure at once and sends nothing. Otherwise it builds headers, and for uploads a JSON body
 * serialised by JSONParser. It then passes an HttpCallback to runDownloadTask or runUploadTask,
 * and that handler validates the reply and converts it into the callback's arguments. Account
 * calls go to one host; device and file-area calls go to another and authenticate with a
 * Session-Token header.
 */
package com.eldarex.projectreader.Web;

import android.content.Context;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.JSONParser;
import com.eldarex.projectreader.Interfaces.Sync.AvailableSewingMachinesCallback;
import com.eldarex.projectreader.Interfaces.Sync.ChangeFabricCallBack;
import com.eldarex.projectreader.Interfaces.Sync.ChangeStepCallback;
import com.eldarex.projectreader.Interfaces.Sync.LoadProjectCallback;
import com.eldarex.projectreader.Interfaces.Sync.LoadSewableCallback;
import com.eldarex.projectreader.Interfaces.Sync.MachineStatusCallback;
import com.eldarex.projectreader.Sync.MachineProjectStatusModel;
import com.eldarex.projectreader.Sync.SewingMachineModel;
import com.eldarex.projectreader.Web.WebCallbacks.GetFileCallback;
import com.eldarex.projectreader.Web.WebCallbacks.GetMetaDataCallback;
import com.eldarex.projectreader.Web.WebCallbacks.HasFileAreaCallback;
import com.eldarex.projectreader.Web.WebCallbacks.HttpCallback;
import com.eldarex.projectreader.Web.WebCallbacks.LoginCallback;
import com.eldarex.projectreader.Web.WebCallbacks.RegisterCallBack;
import com.eldarex.projectreader.Web.WebCallbacks.RenewTokenCallback;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each method depends only on its arguments and the NetworkManager it creates
 * for that call; separate calls share no request state.
 */
public class APIMethods {

    /**
     * Exchanges an existing session token for a new one and reports the new token with its
     * lifetime in seconds. Each path through this method and its response handler calls the
     * callback once when it is non-null. Failures pass an empty token, zero expiry and an error
     * list; success passes the parsed token, the expiry and an empty list.
     */
    public static void renewSessionToken(Context context, String oldSessionToken, @Nullable final RenewTokenCallback renewTokenCallback) {

        // A fresh manager for this call; the response handler captures it to build the parse and
        // internal error lists.
        final NetworkManager networkManager = new NetworkManager();
        // The connectivity check runs before the request is built, so when offline nothing is sent
        // and the callback fires before this method returns.
        if (networkManager.isConnectedToNetwork(context) == false) {
            if (renewTokenCallback != null) {
                // An empty token and zero expiry mark the failure; the error list is the manager's
                // no-internet message.
                renewTokenCallback.response("", Long.valueOf(0), networkManager.noInternetError());
            }
            return;
        }

        String url = Constants.serverBase("https://login.account-host.example") + "/Api/Account/RenewToken";
        Dictionary<String,String> headers = new Hashtable<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        // The old token goes in a bearer Authorization header, whereas the device and file-area
        // calls below use a Session-Token header.
        headers.put("Authorization", "bearer " + oldSessionToken);

        // A download task sends no body, so the headers are all the server receives.
        networkManager.runDownloadTask(url, headers, new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int errorCode, Object responseObject) {
                // The reply must be a Dictionary even on failure, because the error branch reads
                // its "errors" entry; a reply of any other shape becomes a parse error whatever
                // the status was.
                if (responseObject instanceof Dictionary == false) {
                    if (renewTokenCallback != null) {
                        renewTokenCallback.response("", Long.valueOf(0), networkManager.parseError());
                    }
                    return;
                }

                // The cast is unchecked: only the Dictionary type was verified, so each value is
                // checked again with instanceof before it is used.
                Dictionary<String,Object> dictionary = (Dictionary<String,Object>) responseObject;

                // Maps a failed status to an error list. 400 takes the server's "errors" list, 401
                // gives an empty list, the internal and network-manager codes give the manager's
                // internal error, and any other code also gives an empty list. For example, a 400
                // reply whose "errors" is missing or not a list is reported as a parse error
                // instead.
                if (wasSuccessful == false) {
                    ArrayList<String> errors = new ArrayList<String>();
                    if (errorCode == Constants.HTTPStatusCode.BadRequest.toInt()) {
                        if (dictionary.get("errors") instanceof ArrayList) {
                            errors.addAll((ArrayList<String>)dictionary.get("errors"));
                        }
                        else {
                            if (renewTokenCallback != null) {
                                renewTokenCallback.response("", Long.valueOf(0), networkManager.parseError());
                            }
                            return;
                        }
                    }
                    else if (errorCode == Constants.HTTPStatusCode.NotAuthorized.toInt()) {
                        // reported without error messages
                    }
                    else if (errorCode == Constants.HTTPStatusCode.InternalExceptionError.toInt()) {
                        errors.addAll(networkManager.internalError());
                    }
                    else if (errorCode == Constants.HTTPStatusCode.NetworkManagerError.toInt()) {
                        errors.addAll(networkManager.internalError());
                    }
                    if (renewTokenCallback != null) {
                        renewTokenCallback.response("", Long.valueOf(0), errors);
                    }
                    return;
                }

                String sessionTokenString = "";
                // A success reply must carry the token as a String; if it is absent or of another
                // type, the whole reply counts as unparseable rather than yielding an empty token.
                if (dictionary.get("session_token") instanceof String) {
                    sessionTokenString = (String)dictionary.get("session_token");
                }
                else {
                    if (renewTokenCallback != null) {
                        renewTokenCallback.response("", Long.valueOf(0), networkManager.parseError());
                    }
                    return;
                }

                Long expiresAfterInSeconds = Long.valueOf(0);
                // The expiry must arrive as a String holding a decimal number, so "3600" becomes
                // 3600L. A non-String value, or text such as "1h" that Long.parseLong rejects, is
                // reported as a parse error.
                if (dictionary.get("expires_after_in_seconds") instanceof String) {
                    String expiresAfterInSecondsString = (String)dictionary.get("expires_after_in_seconds");
                    try {
                        expiresAfterInSeconds = Long.parseLong(expiresAfterInSecondsString);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        if (renewTokenCallback != null) {
                            renewTokenCallback.response("", Long.valueOf(0), networkManager.parseError());
                        }
                        return;
                    }
                }
                else {
                    if (renewTokenCallback != null) {
                        renewTokenCallback.response("", Long.valueOf(0), networkManager.parseError());
                    }
                    return;
                }

                // Reached only when both fields parsed; the empty error list is what tells the
                // caller the renewal worked.
                if (renewTokenCallback != null) {
                    renewTokenCallback.response(sessionTokenString, expiresAfterInSeconds, new ArrayList<String>());
                }
            }
        });
    }

    /**
     * Signs in with an email and password sent as a JSON body and reports a success flag, the
     * session token, its lifetime in seconds and any errors. Reply handling follows the same rules
     * as renewSessionToken; the leading flag is true only on the final path.
     */
    public static void loginToMySewnet(Context context, String username, String password, @Nullable final LoginCallback loginCallback) {

        final NetworkManager networkManager = new NetworkManager();
        if (networkManager.isConnectedToNetwork(context) == false) {
            if (loginCallback != null) {
                // When offline, the callback is invoked before returning, with false, an empty
                // token and zero expiry.
                loginCallback.response(false, "", Long.valueOf(0), networkManager.noInternetError());
            }
            return;
        }

        String url = Constants.serverBase("https://login.account-host.example") + "/Api/Account/Login";
        Dictionary<String,String> headers = new Hashtable<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        // The username travels as the "Email" field. Hashtable.put throws NullPointerException on
        // a null value, so a null username or password fails here before any request is made.
        Dictionary<String, Object> bodyDictionary = new Hashtable<>();
        bodyDictionary.put("Email", username);
        bodyDictionary.put("Password", password);

        String json = JSONParser.serializeJSON(bodyDictionary);

        // Posts the serialised body with an upload task; the reply is checked in the same order as
        // in the renewal flow.
        networkManager.runUploadTask(url, headers, json, new HttpCallback() {

            @Override
            public void response(boolean wasSuccessful, int errorCode, Object responseObject) {
                // As in the renewal flow, a non-Dictionary reply is a parse error even when the
                // status already signalled failure.
                if (responseObject instanceof Dictionary == false) {
                    if (loginCallback != null) {
                        loginCallback.response(false, "", Long.valueOf(0), networkManager.parseError());
                    }
                    return;
                }

                Dictionary<String,Object> dictionary = (Dictionary<String,Object>) responseObject;

                // Same status mapping as renewal: 400 uses the server's "errors" list, or a parse
                // error if it is missing; 401 and unlisted codes give an empty list; internal and
                // network-manager codes give the internal error.
                if (wasSuccessful == false) {
                    ArrayList<String> errors = new ArrayList<String>();
                    if (errorCode == Constants.HTTPStatusCode.BadRequest.toInt()) {
                        if (dictionary.get("errors") instanceof ArrayList) {
                            errors.addAll((ArrayList<String>)dictionary.get("errors"));
                        }
                        else {
                            if (loginCallback != null) {
                                loginCallback.response(false, "", Long.valueOf(0), networkManager.parseError());
                            }
                            return;
                        }
                    }
                    else if (errorCode == Constants.HTTPStatusCode.NotAuthorized.toInt()) {
                        // reported without error messages
                    }
                    else if (errorCode == Constants.HTTPStatusCode.InternalExceptionError.toInt()) {
                        errors.addAll(networkManager.internalError());
                    }
                    else if (errorCode == Constants.HTTPStatusCode.NetworkManagerError.toInt()) {
                        errors.addAll(networkManager.internalError());
                    }
                    if (loginCallback != null) {
                        loginCallback.response(false, "", Long.valueOf(0), errors);
                    }
                    return;
                }

                String sessionTokenString = "";
                // The token must be a String here too, or the login is reported as failed with a
                // parse error.
                if (dictionary.get("session_token") instanceof String) {
                    sessionTokenString = (String)dictionary.get("session_token");
                }
                else {
                    if (loginCallback != null) {
                        loginCallback.response(false, "", Long.valueOf(0), networkManager.parseError());
                    }
                    return;
                }

                Long expiresAfterInSeconds = Long.valueOf(0);
                // Expiry parsing matches renewal: a numeric string such as "7200" becomes 7200L,
                // and anything else fails the login.
                if (dictionary.get("expires_after_in_seconds") instanceof String) {
                    String expiresAfterInSecondsString = (String)dictionary.get("expires_after_in_seconds");
                    try {
                        expiresAfterInSeconds = Long.parseLong(expiresAfterInSecondsString);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        if (loginCallback != null) {
                            loginCallback.response(false, "", Long.valueOf(0), networkManager.parseError());
                        }
                        return;
                    }
                }
                else {
                    if (loginCallback != null) {
                        loginCallback.response(false, "", Long.valueOf(0), networkManager.parseError());
                    }
                    return;
                }

                // Only this path reports true, and it always pairs the flag with an empty error
                // list.
                if (loginCallback != null) {
                    loginCallback.response(true, sessionTokenString, expiresAfterInSeconds, new ArrayList<String>());
                }
            }
        });
    }

    /**
     * Creates an account from name, email and password fields; the callback gets only a success
     * flag and an error list. Unlike login, success is decided from the status alone, so the body
     * of a successful reply is never inspected.
     */
    public static void registerToMySewnet(Context context, String firstName, String lastname, String email, String password, String confirmPassword, @Nullable final RegisterCallBack registerCallback) {

        final NetworkManager networkManager = new NetworkManager();
        if (networkManager.isConnectedToNetwork(context) == false) {
            if (registerCallback != null) {
                registerCallback.response(false, networkManager.noInternetError());
            }
            return;
        }

        String url = Constants.serverBase("https://login.account-host.example") + "/Api/Account/Register";
        Dictionary<String,String> headers = new Hashtable<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        // The password and its confirmation are both sent as given, and this method does not
        // compare them. A null value in any of the five fields throws from Hashtable.put before
        // sending.
        Dictionary<String, Object> bodyDict = new Hashtable<>();
        bodyDict.put("FirstName", firstName);
        bodyDict.put("LastName", lastname);
        bodyDict.put("Email", email);
        bodyDict.put("Password", password);
        bodyDict.put("ConfirmPassword", confirmPassword);

        String json = JSONParser.serializeJSON(bodyDict);

        networkManager.runUploadTask(url, headers, json, new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int errorCode, Object responseLists) {

                // Success is checked before the body type, so an empty or non-JSON success body
                // still counts as registered.
                if (wasSuccessful == true) {
                    if (registerCallback != null) {
                        registerCallback.response(true, new ArrayList<String>());
                    }
                    return;
                }

                // On failure, a Dictionary body goes through the usual mapping: 400 reads
                // "errors", 401 and unknown codes give an empty list, and internal and
                // network-manager codes give the internal error.
                if (responseLists instanceof Dictionary) {
                    Dictionary<String, Object> dictionary = (Dictionary<String, Object>)responseLists;

                    ArrayList<String> errors = new ArrayList<String>();
                    if (errorCode == Constants.HTTPStatusCode.BadRequest.toInt()) {
                        if (dictionary.get("errors") instanceof ArrayList) {
                            errors.addAll((ArrayList<String>)dictionary.get("errors"));
                        }
                        else {
                            if (registerCallback != null) {
                                registerCallback.response(false, networkManager.parseError());
                            }
                            return;
                        }
                    }
                    else if (errorCode == Constants.HTTPStatusCode.NotAuthorized.toInt()) {
                        // reported without error messages
                    }
                    else if (errorCode == Constants.HTTPStatusCode.InternalExceptionError.toInt()) {
                        errors.addAll(networkManager.internalError());
                    }
                    else if (errorCode == Constants.HTTPStatusCode.NetworkManagerError.toInt()) {
                        errors.addAll(networkManager.internalError());
                    }
                    if (registerCallback != null) {
                        registerCallback.response(false, errors);
                    }
                    return;
                }

                // A failed reply whose body is not a Dictionary, such as plain text, ends here as
                // a parse error.
                if (registerCallback != null) {
                    registerCallback.response(false, networkManager.parseError());
                }
            }
        });
    }

    /**
     * Lists the machines available to the session and turns each usable entry into a
     * SewingMachineModel. The callback receives true with a possibly empty list on success, or
     * false with an empty list and an error list otherwise.
     */
    public static void getAvailableSewingMachines(Context context, String sessionToken, @Nullable final AvailableSewingMachinesCallback availableSewingMachinesCallback) {

        final NetworkManager networkManager = new NetworkManager();
        if (networkManager.isConnectedToNetwork(context) == false) {
            if (availableSewingMachinesCallback != null) {
                availableSewingMachinesCallback.onAvailableSewingMachinesResponse(false, new ArrayList<SewingMachineModel>(), networkManager.noInternetError());
            }
            return;
        }

        // Device and file-area calls target the service host and authenticate through the
        // Session-Token header set below.
        String url = Constants.serverBase("https://service.device-host.example") + "/server/rest/device/machines/";

        Dictionary<String, String> headers = new Hashtable<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Session-Token", sessionToken);

        networkManager.runDownloadTask(url, headers, new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int errorCode, Object responseObject) {
                // Any HTTP failure is reported with an empty error list and skips the status
                // mapping the account calls use, so a 401 and a server error look the same to the
                // caller.
                if (wasSuccessful == false) {
                    if (availableSewingMachinesCallback != null) {
                        availableSewingMachinesCallback.onAvailableSewingMachinesResponse(false, new ArrayList<SewingMachineModel>(), new ArrayList<String>());
                    }
                    return;
                }

                // The reply must be a JSON array, delivered here as an ArrayList; an object or any
                // other value is a parse error.
                if (responseObject instanceof ArrayList == false) {
                    if (availableSewingMachinesCallback != null) {
                        availableSewingMachinesCallback.onAvailableSewingMachinesResponse(false, new ArrayList<SewingMachineModel>(), networkManager.parseError());
                    }
                    return;
                }
                // Only the list itself was type-checked; its elements are taken to be Hashtables
                // keyed by String.
                ArrayList<Hashtable<String,Object>> list = (ArrayList<Hashtable<String,Object>>)responseObject;

                ArrayList<SewingMachineModel> machineList = new ArrayList<>();
                // Entries are filtered rather than failing the call. An entry lacking a String
                // machineId or machineName, or whose model does not initialise, is skipped, and
                // the rest are still returned. For example, three entries with one missing
                // "machineName" yield a list of two.
                for (Hashtable<String, Object> machine : list) {

                    if (machine.get("machineId") instanceof String == false) {
                        continue;
                    }
                    String machineId = (String)machine.get("machineId");

                    if (machine.get("machineName") instanceof String == false) {
                        continue;
                    }
                    String machineName = (String)machine.get("machineName");

                    // The model is built with the caller's context and a null last argument;
                    // isSuccessfullyInitiated decides whether it is kept.
                    SewingMachineModel machineModel = new SewingMachineModel(context, machineId, machineName, null);
                    if (machineModel.isSuccessfullyInitiated() == false) {
                        continue;
                    }
                    machineList.add(machineModel);
                }
                // Success is reported even when every entry was skipped, which gives true with an
                // empty list.
                if (availableSewingMachinesCallback != null) {
                    availableSewingMachinesCallback.onAvailableSewingMachinesResponse(true, machineList, new ArrayList<String>());
                }
            }
        });
    }

    /**
     * Fetches what a machine currently has loaded, optionally as of a given time, and reports it
     * as a MachineProjectStatusModel. Every failure, including being offline, calls back with
     * false and a null model and passes no error list, so the model is null whenever the flag is
     * false.
     */
    public static void getMachineProjectStatus(Context context, String sessionToken, String machineId, @Nullable Long retrieveTime, @Nullable final MachineStatusCallback machineStatusCallback) {

        final NetworkManager networkManager = new NetworkManager();
        if (networkManager.isConnectedToNetwork(context) == false) {
            if (machineStatusCallback != null) {
                machineStatusCallback.onMachineProjectResponse(false, null);
            }
            return;
        }

        String urlSubPath = "";
        // Only a positive retrieveTime adds a path segment: 1500 gives
        // ".../projectStatus/<machineId>/1500", while null, 0 or a negative value use the path
        // without it.
        if (retrieveTime != null && retrieveTime.longValue() > 0) {
            urlSubPath = "/" + retrieveTime.toString();
        }

        String url = Constants.serverBase("https://service.device-host.example") + "/server/rest/device/projectStatus/" + machineId + urlSubPath;

        Dictionary<String, String> headers = new Hashtable<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Session-Token", sessionToken);

        networkManager.runDownloadTask(url, headers, new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int errorCode, Object data) {
                // A failed status and each malformed-reply check below all end the same way, with
                // false and no model.
                if (wasSuccessful == false) {
                    if (machineStatusCallback != null) {
                        machineStatusCallback.onMachineProjectResponse(false, null);
                    }
                    return;
                }

                if (data instanceof Dictionary == false) {
                    if (machineStatusCallback != null) {
                        machineStatusCallback.onMachineProjectResponse(false, null);
                    }
                    return;
                }
                Dictionary<String, Object> dataDictionary = (Dictionary<String,Object>)data;

                // "time" must be a Long; a value of any other type, such as an Integer or a
                // String, fails this check and the whole status counts as failed.
                if (dataDictionary.get("time") instanceof Long == false) {
                    if (machineStatusCallback != null) {
                        machineStatusCallback.onMachineProjectResponse(false, null);
                    }
                    return;
                }
                Long time = (Long)dataDictionary.get("time");

                // The required machineId is read from the reply. This local shadows the method
                // parameter, so the model carries the server's value rather than the requested id.
                if (dataDictionary.get("machineId") instanceof String == false) {
                    if (machineStatusCallback != null) {
                        machineStatusCallback.onMachineProjectResponse(false, null);
                    }
                    return;
                }
                String machineId = (String)dataDictionary.get("machineId");

                // The remaining five fields are optional: a missing or non-String value becomes
                // null in the model instead of failing the call.
                String loadedProject = null;
                if (dataDictionary.get("loadedProject") instanceof String) {
                    loadedProject = (String)dataDictionary.get("loadedProject");
                }

                String loadedDesign = null;
                if (dataDictionary.get("loadedDesign") instanceof String) {
                    loadedDesign = (String)dataDictionary.get("loadedDesign");
                }

                String loadedStitch = null;
                if (dataDictionary.get("loadedStitch") instanceof String) {
                    loadedStitch = (String)dataDictionary.get("loadedStitch");
                }

                String currentStep = null;
                if (dataDictionary.get("currentStep") instanceof String) {
                    currentStep = (String)dataDictionary.get("currentStep");
                }

                String currentFabric = null;
                if (dataDictionary.get("currentFabric") instanceof String) {
                    currentFabric = (String)dataDictionary.get("currentFabric");
                }

                // Arguments follow the constructor order: time, machine id, project, design,
                // stitch, step, fabric.
                MachineProjectStatusModel statusModel = new MachineProjectStatusModel(time, machineId, loadedProject, loadedDesign, loadedStitch, currentStep, currentFabric);

                if (machineStatusCallback != null) {
                    machineStatusCallback.onMachineProjectResponse(true, statusModel);
                }
            }
        });
    }

    /**
     * Posts a "load-project" message to a machine's message endpoint, naming a project, sewable,
     * step and fabric, plus an optional file path and file id. The callback learns only whether
     * the post succeeded; the reply body is ignored. The callback parameter comes before fileId
     * and messageFilePath in the argument list.
     */
    public static void loadProject(Context context, String sessionToken, String deviceName, String deviceId, String machineId, String projectId, String sewableId, int stepNumber, String fabric, @Nullable final LoadProjectCallback loadProjectCallback, String fileId, String messageFilePath) {

        final NetworkManager networkManager = new NetworkManager();
        if (networkManager.isConnectedToNetwork(context) == false) {
            if (loadProjectCallback != null) {
                loadProjectCallback.onLoadProjectResponse(false);
            }
            return;
        }


        // All four machine-message methods post to this same per-machine URL, and the "id" field
        // in the body selects the action.
        String url = Constants.serverBase("https://service.device-host.example") + "/server/rest/device/machineMessages/" + machineId;

        Dictionary<String, String> headers = new Hashtable<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Session-Token", sessionToken);

        // The body carries the action id, the sending device and a list of key/value parameter
        // objects built below.
        Dictionary<String, Object> body = new Hashtable<>();
        body.put("id", "load-project");
        body.put("deviceId", deviceId);
        body.put("deviceName", deviceName);

        // The file path and file id are treated as a pair: if either is null, both are sent as
        // empty strings, so a path with a null file id still sends "" for the path. This also
        // keeps nulls out of the Hashtables below, whose put would throw.
        if (messageFilePath == null || fileId == null) {
            messageFilePath = "";
            fileId = "";
        }

        Dictionary<String, Object> parameterMessageFilePath = new Hashtable<>();
        parameterMessageFilePath.put("key", "file-path");
        parameterMessageFilePath.put("value", messageFilePath);

        Dictionary<String, Object> parameterFileId = new Hashtable<>();
        parameterFileId.put("key", "file-id");
        parameterFileId.put("value", fileId);

        Dictionary<String, Object> parameterProjectId = new Hashtable<>();
        parameterProjectId.put("key", "project-id");
        parameterProjectId.put("value", projectId);

        Dictionary<String, Object> parameterSewableId = new Hashtable<>();
        parameterSewableId.put("key", "sewable-id");
        parameterSewableId.put("value", sewableId);

        // stepNumber is autoboxed to an Integer, unlike the String values of the other parameters.
        Dictionary<String, Object> parameterStepNumber = new Hashtable<>();
        parameterStepNumber.put("key", "step-number");
        parameterStepNumber.put("value", stepNumber);

        Dictionary<String, Object> parameterFabric = new Hashtable<>();
        parameterFabric.put("key", "fabric");
        parameterFabric.put("value", fabric);

        // The parameters are sent in this list order: file-path, file-id, project-id, sewable-id,
        // step-number, fabric.
        ArrayList<Dictionary<String,Object>> parameters = new ArrayList<Dictionary<String,Object>>();
        parameters.add(parameterMessageFilePath);
        parameters.add(parameterFileId);
        parameters.add(parameterProjectId);
        parameters.add(parameterSewableId);
        parameters.add(parameterStepNumber);
        parameters.add(parameterFabric);

        body.put("parameters", parameters);

        String jsonBody = JSONParser.serializeJSON(body);

        // The handler forwards only wasSuccessful; the status code and any reply body are
        // discarded.
        HttpCallback callBack = new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int errorCode, Object responseObject) {
                if (loadProjectCallback != null) {
                    loadProjectCallback.onLoadProjectResponse(wasSuccessful);
                }
            }
        };
        networkManager.runUploadTask(url, headers, jsonBody, callBack);
    }

    /**
     * Posts a "load-sewable" message with two parameters and reports only whether the post
     * succeeded. The filePath argument is sent under the "project-id" key and fileId under
     * "sewable-id".
     */
    public static void loadSewable(Context context, String sessionToken, String deviceName, String deviceId, String machineId, String filePath, String fileId, @Nullable final LoadSewableCallback loadSewableCallback) {

        final NetworkManager networkManager = new NetworkManager();
        if (networkManager.isConnectedToNetwork(context) == false) {
            if (loadSewableCallback != null) {
                loadSewableCallback.onLoadSewableCallback(false);
            }
            return;
        }

        String url = Constants.serverBase("https://service.device-host.example") + "/server/rest/device/machineMessages/" + machineId;

        Dictionary<String, String> headers = new Hashtable<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Session-Token", sessionToken);

        // Same envelope as load-project, with only the action id changed.
        Dictionary<String, Object> body = new Hashtable<>();
        body.put("id", "load-sewable");
        body.put("deviceId", deviceId);
        body.put("deviceName", deviceName);

        Dictionary<String, Object> parameterProjectId = new Hashtable<>();
        parameterProjectId.put("key", "project-id");
        parameterProjectId.put("value", filePath);

        Dictionary<String, Object> parameterSewableId = new Hashtable<>();
        parameterSewableId.put("key", "sewable-id");
        parameterSewableId.put("value", fileId);

        ArrayList<Dictionary<String,Object>> parameters = new ArrayList<Dictionary<String,Object>>();
        parameters.add(parameterProjectId);
        parameters.add(parameterSewableId);

        body.put("parameters", parameters);

        String jsonBody = JSONParser.serializeJSON(body);

        HttpCallback callBack = new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int errorCode, Object responseObject) {
                if (loadSewableCallback != null) {
                    loadSewableCallback.onLoadSewableCallback(wasSuccessful);
                }
            }
        };
        networkManager.runUploadTask(url, headers, jsonBody, callBack);
    }

    /**
     * Posts a "change-step" message carrying the project id and the target step number; the
     * callback gets only the success flag.
     */
    public static void changeStep(Context context, String sessionToken, String deviceName, String deviceId, String machineId, String projectId, int nextStep, String sewableId, @Nullable final ChangeStepCallback changeStepCallback) {

        final NetworkManager networkManager = new NetworkManager();
        if (networkManager.isConnectedToNetwork(context) == false) {
            if (changeStepCallback != null) {
                changeStepCallback.onChangeStepResponse(false);
            }
            return;
        }

        String url = Constants.serverBase("https://service.device-host.example") + "/server/rest/device/machineMessages/" + machineId;

        Dictionary<String, String> headers = new Hashtable<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Session-Token", sessionToken);

        Dictionary<String, Object> body = new Hashtable<>();
        body.put("id", "change-step");
        body.put("deviceId", deviceId);
        body.put("deviceName", deviceName);

        Dictionary<String, Object> parameterProjectId = new Hashtable<>();
        parameterProjectId.put("key", "project-id");
        parameterProjectId.put("value", projectId);

        // The target step goes under the same "step-number" key that load-project uses for its
        // starting step, as an Integer.
        Dictionary<String, Object> parameterNextStep = new Hashtable<>();
        parameterNextStep.put("key", "step-number");
        parameterNextStep.put("value", nextStep);

        ArrayList<Dictionary<String,Object>> parameters = new ArrayList<Dictionary<String,Object>>();
        parameters.add(parameterProjectId);
        parameters.add(parameterNextStep);

        body.put("parameters", parameters);

        String jsonBody = JSONParser.serializeJSON(body);

        HttpCallback callBack = new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int errorCode, Object responseObject) {
                if (changeStepCallback != null) {
                    changeStepCallback.onChangeStepResponse(wasSuccessful);
                }
            }
        };
        networkManager.runUploadTask(url, headers, jsonBody, callBack);
    }

    /**
     * Posts a "change-fabric" message carrying the project id and the new fabric value, and
     * reports only whether the post succeeded.
     */
    public static void changeFabric(Context context, String sessionToken, String deviceName, String deviceId, String machineId, String projectId, String newFabric, @Nullable final ChangeFabricCallBack changeFabricCallBack) {

        final NetworkManager networkManager = new NetworkManager();
        if (networkManager.isConnectedToNetwork(context) == false) {
            if (changeFabricCallBack != null) {
                changeFabricCallBack.onChangeFabricResponse(false);
            }
            return;
        }

        String url = Constants.serverBase("https://service.device-host.example") + "/server/rest/device/machineMessages/" + machineId;

        Dictionary<String, String> headers = new Hashtable<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Session-Token", sessionToken);

        // Same envelope as the other machine messages; only the id and the parameter list differ.
        Dictionary<String, Object> body = new Hashtable<>();
        body.put("id", "change-fabric");
        body.put("deviceId", deviceId);
        body.put("deviceName", deviceName);

        Dictionary<String, Object> parameterProjectId = new Hashtable<>();
        parameterProjectId.put("key", "project-id");
        parameterProjectId.put("value", projectId);

        Dictionary<String, Object> parameterFabric = new Hashtable<>();
        parameterFabric.put("key", "fabric");
        parameterFabric.put("value", newFabric);

        ArrayList<Dictionary<String,Object>> parameters = new ArrayList<Dictionary<String,Object>>();
        parameters.add(parameterProjectId);
        parameters.add(parameterFabric);

        body.put("parameters", parameters);

        String jsonBody = JSONParser.serializeJSON(body);

        HttpCallback callBack = new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int errorCode, Object responseObject) {
                if (changeFabricCallBack != null) {
                    changeFabricCallBack.onChangeFabricResponse(wasSuccessful);
                }
            }
        };
        networkManager.runUploadTask(url, headers, jsonBody, callBack);
    }

    /**
     * Fetches file-area metadata and passes the reply object to the callback unchanged. The
     * callback is invoked without a null check, so it must be non-null. Its first argument is null
     * when offline but an empty list on any later failure, and its second is always an empty
     * string.
     */
    public static void getMetaData(Context context, String sessionToken, final GetMetaDataCallback callback) {

        final NetworkManager networkManager = new NetworkManager();

        if (!networkManager.isConnectedToNetwork(context)) {
            callback.response(null, "", networkManager.noInternetError());
            return;
        }

        String url = Constants.serverBase("https://service.device-host.example") + "/server/rest/filearea/getMetaData/";
        Dictionary<String, String> headers = new Hashtable<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Session-Token", sessionToken);

        // The request body holds only a fixed "sequence-number" string, the same one sent by the
        // other file-area calls.
        Dictionary<String, Object> dict = new Hashtable<>();
        dict.put("sequence-number", "121121");
        String json = JSONParser.serializeJSON(dict);

        networkManager.runUploadTask(url, headers, json, new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int statusCode, Object object) {
                // 400 and 401 fall through to an empty error list, as do unlisted codes; internal
                // and network-manager codes return early with the manager's internal error.
                if (!wasSuccessful) {
                    ArrayList<String> errors = new ArrayList<>();
                    if (statusCode == Constants.HTTPStatusCode.BadRequest.toInt() || statusCode == Constants.HTTPStatusCode.NotAuthorized.toInt()) {
                        // reported without error messages
                    } else if (statusCode == Constants.HTTPStatusCode.InternalExceptionError.toInt()) {
                        callback.response(new ArrayList<>(), "", networkManager.internalError());
                        return;
                    } else if (statusCode == Constants.HTTPStatusCode.NetworkManagerError.toInt()) {
                        callback.response(new ArrayList<>(), "", networkManager.internalError());
                        return;
                    }
                    callback.response(new ArrayList<>(), "", errors);
                    return;
                }

                // A successful reply with no body is reported as an empty list and no errors, not
                // as a failure.
                if (object == null) {
                    callback.response(new ArrayList<>(), "", new ArrayList<>());
                    return;
                }
                // A non-null reply is passed through as whatever type the network manager
                // produced; this method does no parsing.
                callback.response(object, "", new ArrayList<String>());
            }
        });
    }

    /**
     * Asks whether the account has a file area and reports the boolean with an error list; the
     * callback must be non-null because it is called unconditionally.
     */
    public static void hasFileArea(Context context, String sessionToken, final HasFileAreaCallback callback) {

        final NetworkManager networkManager = new NetworkManager();

        if (!networkManager.isConnectedToNetwork(context)) {
            callback.response(false, networkManager.noInternetError());
            return;
        }

        String url = Constants.serverBase("https://service.device-host.example") + "/server/rest/filearea/hasFileArea/";
        Dictionary<String, String> headers = new Hashtable<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Session-Token", sessionToken);

        Dictionary<String, Object> dict = new Hashtable<>();
        dict.put("sequence-number", "121121");
        String json = JSONParser.serializeJSON(dict);

        networkManager.runUploadTask(url, headers, json, new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int statusCode, Object object) {
                // Failure handling matches getMetaData, except that every failure reports false.
                if (!wasSuccessful) {
                    ArrayList<String> errors = new ArrayList<>();
                    if (statusCode == Constants.HTTPStatusCode.BadRequest.toInt() || statusCode == Constants.HTTPStatusCode.NotAuthorized.toInt()) {
                        // reported without error messages
                    } else if (statusCode == Constants.HTTPStatusCode.InternalExceptionError.toInt()) {
                        callback.response(false, networkManager.internalError());
                        return;
                    } else if (statusCode == Constants.HTTPStatusCode.NetworkManagerError.toInt()) {
                        callback.response(false, networkManager.internalError());
                        return;
                    }
                    callback.response(false, errors);
                    return;
                }

                // Unlike getMetaData, a successful reply with no body is treated as a parse error
                // here.
                if (object == null) {
                    callback.response(false,networkManager.parseError());
                    return;
                }
                try {
                    // Re-parses the reply's string form as JSON and reads "result", then
                    // "has-file-area"; {"result":{"has-file-area":true}} reports true. A missing
                    // key raises JSONException, which is handled below.
                    JSONObject json = (JSONObject) new JSONObject(object.toString()).get("result");
                    callback.response((Boolean) json.get("has-file-area"), new ArrayList<>());
                } catch (JSONException e) {
                    // Any JSON problem is reported as false with a parse error.
                    e.printStackTrace();
                    callback.response(false, networkManager.parseError());
                }
            }
        });
    }

    /**
     * Requests one file from the file area and returns the UploadTask created by the network
     * manager, giving the caller a handle on the running request. It returns null when offline,
     * after the callback has already been called; the callback must be non-null.
     */
    public static UploadTask getFile(Context context, String sessionToken, String fileId, final GetFileCallback callback) {

        final NetworkManager networkManager = new NetworkManager();

        if (!networkManager.isConnectedToNetwork(context)) {
            callback.response(null, networkManager.noInternetError());
            return null;
        }

        String url = Constants.serverBase("https://service.device-host.example") + "/server/rest/filearea/getFile/";
        Dictionary<String, String> headers = new Hashtable<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Session-Token", sessionToken);

        // The file is identified by a nested {"id": fileId} object under "file", sent alongside
        // the fixed sequence number.
        Dictionary<String, String> dictFile = new Hashtable<>();
        dictFile.put("id",fileId);

        Dictionary<String, Object> dict = new Hashtable<>();
        dict.put("sequence-number", "121121");
        dict.put("file",dictFile);

        String json = JSONParser.serializeJSON(dict);

        return networkManager.runUploadTask(url, headers, json, new HttpCallback() {
            @Override
            public void response(boolean wasSuccessful, int statusCode, Object object) {
                // Failures report a null file; the error list follows the same mapping as the
                // other file-area calls.
                if (!wasSuccessful) {
                    ArrayList<String> errors = new ArrayList<>();
                    if (statusCode == Constants.HTTPStatusCode.BadRequest.toInt() || statusCode == Constants.HTTPStatusCode.NotAuthorized.toInt()) {
                        // reported without error messages
                    } else if (statusCode == Constants.HTTPStatusCode.InternalExceptionError.toInt()) {
                        callback.response(null, networkManager.internalError());
                        return;
                    } else if (statusCode == Constants.HTTPStatusCode.NetworkManagerError.toInt()) {
                        callback.response(null, networkManager.internalError());
                        return;
                    }
                    callback.response(null, errors);
                    return;
                }

                // A successful reply with no body is a parse error; otherwise the reply object is
                // handed over unparsed with an empty error list.
                if (object == null) {
                    callback.response(null,networkManager.parseError());
                    return;
                }
                callback.response(object, new ArrayList<>());
            }
        });
    }

}
