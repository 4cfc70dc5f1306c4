/*
 * Each public method is a thin wrapper: it names the call and lists its fields as alternating name
 * and value arguments to send. send builds the request, fires it, and passes the outcome to the
 * caller's APIResponse. The only state is baseUrl, read once from the base_url string in the
 * constructor, so one instance can serve many calls. No call depends on another having run first.
 * The part names each wrapper sends are fixed by its own argument list.
 */
package com.brinodex.mymandirmyseva.api;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.brinodex.mymandirmyseva.Global.GlobalApplication;
import com.brinodex.mymandirmyseva.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The server's calls. Each posts its fields as a multipart form to base_url + "api/" + the call's
 * name with the auth and client headers, and answers on the main thread: onSuccess with the
 * reply's JSON object (its "type" says whether the call worked) or onFailure with an error text.
 */
public class APIServer {

    /**
     * The call's path is appended right after "api/" with no separator added, so base_url needs
     * its own trailing "/" for the call to be a path under it.
     */
    String baseUrl;

    public APIServer(Context context) {
        baseUrl = context.getString(R.string.base_url);
    }

    /**
     * parts are name/value pairs. A String value is a text part, a File a file part, a List of
     * files one part per file under the same name, and a Map one text part per entry (its own
     * names). A null value is not sent.
     */
    private void send(final APIResponse apiResponse, String call, Object... parts) {
        // The two header values are read from GlobalApplication on every call, so whatever they
        // hold at that moment is sent.
        ANRequest.MultiPartBuilder builder = AndroidNetworking.upload(baseUrl + "api/" + call)
                .addHeaders("auth", GlobalApplication.auth)
                .addHeaders("client", GlobalApplication.client);
        // parts must come in pairs: with an odd count, the final parts[i + 1] reads past the end
        // and throws ArrayIndexOutOfBoundsException before any request is made.
        for (int i = 0; i < parts.length; i += 2) {
            // Every even slot must hold a String name, or the cast throws ClassCastException.
            String name = (String) parts[i];
            Object value = parts[i + 1];
            // A value of any type not listed below, null included, matches no branch and is
            // dropped without error.
            if (value instanceof String) {
                builder.addMultipartParameter(name, (String) value);
            } else if (value instanceof File) {
                // The file is not checked here, so whether it exists only shows once the library
                // reads it.
                builder.addMultipartFile(name, (File) value);
            } else if (value instanceof List) {
                // Each element is cast to File, so the list must hold only Files. An empty list
                // adds no part at all.
                for (Object file : (List<?>) value)
                    builder.addMultipartFile(name, (File) file);
            } else if (value instanceof Map) {
                // The outer name is not used; each key becomes a part name. For example, "manager"
                // with {"manager[0]": "5"} sends one part, "manager[0]" = "5". Keys and values are
                // turned into text with toString.
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                    builder.addMultipartParameter(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        // The request is sent here. The listener only relays the outcome, so a reply whose "type"
        // is not success still arrives in onSuccess.
        builder.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                apiResponse.onSuccess(response);
            }

            @Override
            public void onError(ANError anError) {
                // Only the error's message is passed on; the status code and the error body are
                // not.
                apiResponse.onFailure(anError.getMessage());
            }
        });
    }

    /**************** Session and people ****************/
    public void verifyMobile(APIResponse apiResponse, String mobile) {
        send(apiResponse, "verifyMobile", "mobile", mobile);
    }

    public void verifyOtp(APIResponse apiResponse, String mobile, String otp) {
        // Two text parts; LoginVerificationActivity passes its trimmed number and its trimmed
        // code.
        send(apiResponse, "verifyOtp", "mobile", mobile, "otp", otp);
    }

    public void deviceInfo(APIResponse apiResponse, String userId, String firebaseId, String deviceId, String fcmToken, String deviceType, String versionName, String deviceName, String osVersion) {
        // Eight text parts, in argument order; any argument that is null is left out of the form.
        send(apiResponse, "deviceInfo", "userId", userId, "firebaseId", firebaseId, "deviceId", deviceId, "fcmToken", fcmToken, "deviceType", deviceType, "versionName", versionName, "deviceName", deviceName, "osVersion", osVersion);
    }

    public void logOut(APIResponse apiResponse, String deviceId) {
        send(apiResponse, "logOut", "deviceId", deviceId);
    }

    public void changeProfilePhoto(APIResponse apiResponse, String userId, String filePath) {
        // filePath is wrapped in a File without any check; a null path makes the File constructor
        // throw NullPointerException.
        send(apiResponse, "changeProfilePhoto", "userId", userId, "file", new File(filePath));
    }

    public void departmentList(APIResponse apiResponse, String templeId) {
        send(apiResponse, "departmentList", "templeId", templeId);
    }

    public void addDepartment(APIResponse apiResponse, String name, String templeId, String userId) {
        send(apiResponse, "addDepartment", "name", name, "templeId", templeId, "userId", userId);
    }

    public void categoryList(APIResponse apiResponse, String templeId) {
        send(apiResponse, "categoryList", "templeId", templeId);
    }

    public void managerList(APIResponse apiResponse, String templeId) {
        send(apiResponse, "managerList", "templeId", templeId);
    }

    public void staffList(APIResponse apiResponse, String templeId) {
        send(apiResponse, "staffList", "templeId", templeId);
    }

    public void addManager(APIResponse apiResponse, String templeId, String departmentId, String firstName, String lastName, String email, String mobile, String address, String userId) {
        // Part names are sent exactly as written: "first_name" and "last_name" in snake case, next
        // to camelCase ids such as "templeId".
        send(apiResponse, "addManager", "templeId", templeId, "departmentId", departmentId, "first_name", firstName, "last_name", lastName, "email", email, "mobile", mobile, "address", address, "userId", userId);
    }

    public void addStaff(APIResponse apiResponse, String templeId, String categoryId, String firstName, String lastName, String email, String mobile, String address, String userId) {
        send(apiResponse, "addStaff", "templeId", templeId, "categoryId", categoryId, "first_name", firstName, "last_name", lastName, "email", email, "mobile", mobile, "address", address, "userId", userId);
    }

    public void editManager(APIResponse apiResponse, String managerId, String departmentId, String firstName, String lastName, String email, String mobile, String address, String userId) {
        send(apiResponse, "editManager", "managerId", managerId, "departmentId", departmentId, "first_name", firstName, "last_name", lastName, "email", email, "mobile", mobile, "address", address, "userId", userId);
    }

    public void editStaff(APIResponse apiResponse, String staffId, String categoryId, String firstName, String lastName, String email, String mobile, String address, String userId) {
        send(apiResponse, "editStaff", "staffId", staffId, "categoryId", categoryId, "first_name", firstName, "last_name", lastName, "email", email, "mobile", mobile, "address", address, "userId", userId);
    }

    /**************** Complaints ****************/
    public void addComplaint(APIResponse apiResponse, String templeId, String userId, String categoryId, String staffId, String departmentId, String title, String description, List<File> images) {
        // The images go as repeated "image" parts, one per file. A null or empty list sends no
        // image part.
        send(apiResponse, "addComplaint", "templeId", templeId, "userId", userId, "categoryId", categoryId, "staffId", staffId, "departmentId", departmentId, "title", title, "description", description, "image", images);
    }

    public void addComplaintManager(APIResponse apiResponse, String templeId, String userId, String categoryId, String departmentId, String title, String description, List<File> images) {
        // The same form as addComplaint without "staffId".
        send(apiResponse, "addComplaintManager", "templeId", templeId, "userId", userId, "categoryId", categoryId, "departmentId", departmentId, "title", title, "description", description, "image", images);
    }

    public void complaintListAdmin(APIResponse apiResponse, String templeId, String status, String offset) {
        // status and offset are sent as text, so callers must turn numbers into strings before
        // calling.
        send(apiResponse, "complaintListAdmin", "templeId", templeId, "status", status, "offset", offset);
    }

    public void complaintListManager(APIResponse apiResponse, String templeId, String departmentId, String status, String offset) {
        send(apiResponse, "complaintListManager", "templeId", templeId, "departmentId", departmentId, "status", status, "offset", offset);
    }

    public void staffComplaintList(APIResponse apiResponse, String templeId, String staffId, String status, String offset) {
        send(apiResponse, "staffComplaintList", "templeId", templeId, "staffId", staffId, "status", status, "offset", offset);
    }

    public void complaintDetails(APIResponse apiResponse, String templeId, String complaintId) {
        // ManagerComplaintActivity calls this with the stored templeId and renders the reply's
        // "data" object.
        send(apiResponse, "complaintDetails", "templeId", templeId, "complaintId", complaintId);
    }

    public void assignComplaint(APIResponse apiResponse, String complaintId, String templeId, String staffId, String description, String categoryId) {
        send(apiResponse, "assignComplaint", "complaintId", complaintId, "templeId", templeId, "staffId", staffId, "description", description, "categoryId", categoryId);
    }

    public void editComplaint(APIResponse apiResponse, String templeId, String complaintId, String userId, String categoryId, String staffId, String departmentId, String title, String description, String reason, List<File> images) {
        // A null reason is left out, as is any image part when the list is null or empty.
        send(apiResponse, "editComplaint", "templeId", templeId, "complaintId", complaintId, "userId", userId, "categoryId", categoryId, "staffId", staffId, "departmentId", departmentId, "title", title, "description", description, "reason", reason, "image", images);
    }

    public void editComplaintManager(APIResponse apiResponse, String templeId, String complaintId, String userId, String categoryId, String title, String description, String reason, List<File> images) {
        send(apiResponse, "editComplaintManager", "templeId", templeId, "complaintId", complaintId, "userId", userId, "categoryId", categoryId, "title", title, "description", description, "reason", reason, "image", images);
    }

    public void deleteImage(APIResponse apiResponse, String imageTag, String complaintId, String templeId) {
        send(apiResponse, "deleteImage", "imageTag", imageTag, "complaintId", complaintId, "templeId", templeId);
    }

    public void reopenComplaint(APIResponse apiResponse, String complaintId, String templeId, String note) {
        // The reopen text is sent under the part name "note".
        send(apiResponse, "reopenComplaint", "complaintId", complaintId, "templeId", templeId, "note", note);
    }

    public void changeComplaintStatus(APIResponse apiResponse, String complaintId, String status, String templeId, String userId) {
        // status goes as text; ManagerComplaintActivity shows "1" to "4" as new, pending, in
        // progress and completed.
        send(apiResponse, "changeComplaintStatus", "complaintId", complaintId, "status", status, "templeId", templeId, "userId", userId);
    }

    public void dashboard(APIResponse apiResponse, String templeId) {
        send(apiResponse, "dashboard", "templeId", templeId);
    }

    public void staffDashboard(APIResponse apiResponse, String templeId, String userId) {
        send(apiResponse, "staffDashboard", "templeId", templeId, "userId", userId);
    }

    public void search(APIResponse apiResponse, String query, String templeId) {
        send(apiResponse, "search", "query", query, "templeId", templeId);
    }

    public void searchManager(APIResponse apiResponse, String query, String templeId, String departmentId) {
        send(apiResponse, "searchManager", "query", query, "templeId", templeId, "departmentId", departmentId);
    }

    public void searchStaff(APIResponse apiResponse, String query, String templeId, String userId) {
        send(apiResponse, "searchStaff", "query", query, "templeId", templeId, "userId", userId);
    }

    /**************** Events ****************/
    // The maps' keys ("manager[0]", "staff[1]", ...) are sent as the part names.
    public void addEvent(APIResponse apiResponse, String title, String date, String time, String location, String description, String templeId, String userId, Map<String, String> managers, Map<String, String> staff) {
        // Parts follow the argument order, with every manager map entry coming before every staff
        // entry. A null map sends no part for that role.
        send(apiResponse, "addEvent", "title", title, "date", date, "time", time, "location", location, "description", description, "templeId", templeId, "userId", userId, "manager", managers, "staff", staff);
    }

    public void addEventWithMedia(APIResponse apiResponse, String title, String date, String time, String location, String description, String templeId, String userId, Map<String, String> managers, Map<String, String> staff, String filePath) {
        // The same form as addEvent with one more part, "file".
        send(apiResponse, "addEventWithMedia", "title", title, "date", date, "time", time, "location", location, "description", description, "templeId", templeId, "userId", userId, "manager", managers, "staff", staff, "file", new File(filePath));
    }

    public void editEvent(APIResponse apiResponse, String eventId, String title, String date, String time, String location, String description, String templeId, String userId, Map<String, String> managers, Map<String, String> staff) {
        // The same form as addEvent, led by "eventId".
        send(apiResponse, "editEvent", "eventId", eventId, "title", title, "date", date, "time", time, "location", location, "description", description, "templeId", templeId, "userId", userId, "manager", managers, "staff", staff);
    }

    public void editEventWithMedia(APIResponse apiResponse, String eventId, String title, String date, String time, String location, String description, String templeId, String userId, Map<String, String> managers, Map<String, String> staff, String filePath) {
        // The same form as editEvent with one more part, "file", built from filePath without any
        // check.
        send(apiResponse, "editEventWithMedia", "eventId", eventId, "title", title, "date", date, "time", time, "location", location, "description", description, "templeId", templeId, "userId", userId, "manager", managers, "staff", staff, "file", new File(filePath));
    }

    public void getEventByAdmin(APIResponse apiResponse, String templeId, String offset) {
        send(apiResponse, "getEventByAdmin", "templeId", templeId, "offset", offset);
    }

    public void getEventByManagerStaff(APIResponse apiResponse, String userId, String role, String offset) {
        // role is sent as text next to the user id.
        send(apiResponse, "getEventByManagerStaff", "userId", userId, "role", role, "offset", offset);
    }

    public void getEventDetails(APIResponse apiResponse, String eventId) {
        send(apiResponse, "getEventDetails", "eventId", eventId);
    }

    /**************** Requests ****************/
    public void getRequestCategory(APIResponse apiResponse) {
        // No parts are passed, so the form carries no fields and only the two headers go out.
        send(apiResponse, "getRequestCategory");
    }

    public void addRequest(APIResponse apiResponse, String title, String categoryId, String description, String quantity, String templeId, String userId) {
        send(apiResponse, "addRequest", "title", title, "categoryId", categoryId, "description", description, "quantity", quantity, "templeId", templeId, "userId", userId);
    }

    public void getAllRequest(APIResponse apiResponse, String userId, String offset) {
        send(apiResponse, "getAllRequest", "userId", userId, "offset", offset);
    }

    public void getRequestDetails(APIResponse apiResponse, String requestId) {
        send(apiResponse, "getRequestDetails", "requestId", requestId);
    }

    public void addComment(APIResponse apiResponse, String requestId, String comment, String userId, File file) {
        // file may be null, and then only the three text parts are sent.
        send(apiResponse, "addComment", "requestId", requestId, "comment", comment, "userId", userId, "file", file);
    }

    public void changeRequestStatus(APIResponse apiResponse, String requestId) {
        send(apiResponse, "changeRequestStatus", "requestId", requestId);
    }
}
