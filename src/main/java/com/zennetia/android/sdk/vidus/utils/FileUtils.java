/*
 * Turns a JSON template of overlay entries into PIVCNode objects for a video challenge, and also
 * offers two small file helpers. Each of the three template methods parses the overlayTexts array
 * and fills placeholder tokens in each entry's text from a second JSON object, which is passed in
 * as mobileNumber. Each entry then keeps two texts: an on-screen one where the mobile number is
 * spaced out, and a fallback where it is not. Button labels come from the entry's actions array.
 * getNode wraps the nodes in a VidusNode, conversionTemplate returns them as a list, and
 * getPIVCNode reuses one node for every entry; no state is kept between calls.
 */
package com.zennetia.android.sdk.vidus.utils;

import androidx.annotation.Keep;

import com.zennetia.android.sdk.vidus.pipeline.input.VidusNode;
import com.zennetia.android.sdk.vidus.pipeline.node.BaseNode;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVCNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class FileUtils {
    /**
     * Returns true only when the file existed and was removed. A missing file and a failed delete
     * both give false, and a null file throws.
     */
    public static boolean deleteFile(File file) {
        boolean isFileDeleted = false;
        if (file.exists()) {
            isFileDeleted = file.delete();
        }
        return isFileDeleted;
    }

    /**
     * Builds one PIVCNode per overlay entry, in array order, and adds them to a new VidusNode at
     * indexes 0, 1, 2 and so on. Any parsing error is printed and stops the loop. Nodes finished
     * before the error are still added, so bad input gives a partial or empty VidusNode rather
     * than an exception.
     */
    public static VidusNode getNode(String json, String mobileNumber, String language) {
        VidusNode vidusNode = new VidusNode();
        ArrayList<BaseNode> videoChallengeNodes = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            // A missing overlayTexts key throws here, before any node is built, so the result is
            // empty.
            JSONArray jsonArray = object.getJSONArray("overlayTexts");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String videoChallengeText = jsonObject.getString("text");
                // mobileNumber is parsed again for every entry as a JSON object that maps
                // placeholder tokens to their values. If it is not valid JSON, the first entry
                // fails and no node is produced.
                JSONObject placeholders = new JSONObject(mobileNumber);
                // Two iterators are taken because each loop below uses up its own: the first fills
                // fallbackText and the second fills the on-screen text.
                Iterator<String> keys1 = placeholders.keys();
                Iterator<String> keys2 = placeholders.keys();
                PIVCNode videoChallengeNode = new PIVCNode();
                String fallbackText = videoChallengeText;
                while (keys1.hasNext()) {
                    String mobileNum = "";
                    String key = keys1.next();
                    String value = placeholders.getString(key);
                    // This check is case-sensitive, while the mobile number test below ignores
                    // case. Keys are applied one after another, so a value that contains a later
                    // key is replaced again by that key.
                    if (fallbackText.contains(key)) {
                        if (key.equalsIgnoreCase("__MOBILE_NUMBER__")) {
                            // For value "987" the pieces are "9", "8" and "7". mobileNumberSplit
                            // becomes "9 8 7 " with a trailing space, and mobileNum joins the
                            // pieces back into "987".
                            String[] newNumber = value.split("");
                            String mobileNumberSplit = "";
                            for (int k = 0; k < newNumber.length; k++) {
                                mobileNumberSplit = mobileNumberSplit + newNumber[k] + " ";
                            }
                            for (int k = 0; k < newNumber.length; k++) {
                                mobileNum = mobileNum + newNumber[k];
                            }
                            // After this replace the key is gone from fallbackText unless the
                            // value contains it, so the fallback keeps the unspaced number.
                            fallbackText = fallbackText.replace(key, mobileNum);
                            fallbackText = fallbackText.replace(key, mobileNumberSplit);
                        } else {
                            // String.replace swaps every occurrence of the key, not just the
                            // first.
                            fallbackText = fallbackText.replace(key, value);
                        }
                    }
                }
                while (keys2.hasNext()) {
                    String key = keys2.next();
                    String value = placeholders.getString(key);
                    if (videoChallengeText.contains(key)) {
                        if (key.equalsIgnoreCase("__MOBILE_NUMBER__")) {
                            String[] newNumber = value.split("");
                            String mobileNumberSplit = "";
                            for (int k = 0; k < newNumber.length; k++) {
                                mobileNumberSplit = mobileNumberSplit + newNumber[k] + " ";
                            }
                            // The on-screen text gets the spaced form: "Say __MOBILE_NUMBER__"
                            // with value "987" becomes "Say 9 8 7 ".
                            videoChallengeText = videoChallengeText.replace(key, mobileNumberSplit);
                        } else {
                            videoChallengeText = videoChallengeText.replace(key, value);
                        }
                        videoChallengeNode.setVideoChallengeText(videoChallengeText);
                    }
                }
                // A missing actions key, or actions text that is not a JSON array, throws and ends
                // parsing for this entry and every later one.
                String actions = jsonObject.getString("actions");
                JSONArray jsonArrayActions = new JSONArray(actions);
                if (jsonArrayActions.length() > 0) {
                    for (int k = 0; k < jsonArrayActions.length(); k++) {
                        String positiveOrNegativeActionText = jsonArrayActions.get(k).toString();
                        // Index 0 sets the positive label, and every later index overwrites the
                        // negative label, so for ["Yes","No","Later"] the negative button reads
                        // "Later". An empty array leaves both labels unset.
                        if (k == 0) {//Positive
                            videoChallengeNode.setPositiveButtonText(positiveOrNegativeActionText);
                        } else {
                            videoChallengeNode.setNegativeButtonText(positiveOrNegativeActionText);
                        }
                    }
                }
                // The language is stored on the node unchanged.
                videoChallengeNode.setLanguage(language);
                // These are set even when no placeholder matched, so the node always carries the
                // template text, on screen too.
                videoChallengeNode.setVideoChallengeText(videoChallengeText);
                videoChallengeNode.fallbackText = fallbackText;
                // An entry is added only after all of its steps succeed; an entry that fails
                // partway is dropped.
                videoChallengeNodes.add(videoChallengeNode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int size = videoChallengeNodes.size();
        for (int index = 0; index < size; index++) {
            vidusNode.addNode(index, videoChallengeNodes.get(index));
        }
        return vidusNode;
    }

    /**
     * Fills one node in the same way as getNode, but the same node is reused for every overlay
     * entry. The last entry decides the text, fallback text, positive button and language. The
     * negative button can remain from an earlier entry if the last entry does not set it.
     */
    public static PIVCNode getPIVCNode(String json, String mobileNumber, String language) {
        // Created once, outside the loop, so every entry writes into this same object.
        PIVCNode videoChallengeNode = new PIVCNode();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray jsonArray = object.getJSONArray("overlayTexts");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String videoChallengeText = jsonObject.getString("text");
                // Placeholder handling is the same as in getNode: the spaced mobile number goes on
                // screen and the unspaced number goes into the fallback.
                JSONObject placeholders = new JSONObject(mobileNumber);
                Iterator<String> keys1 = placeholders.keys();
                Iterator<String> keys2 = placeholders.keys();
                String fallbackText = videoChallengeText;
                while (keys1.hasNext()) {
                    String mobileNum = "";
                    String key = keys1.next();
                    String value = placeholders.getString(key);
                    if (fallbackText.contains(key)) {
                        if (key.equalsIgnoreCase("__MOBILE_NUMBER__")) {
                            String[] newNumber = value.split("");
                            String mobileNumberSplit = "";
                            for (int k = 0; k < newNumber.length; k++) {
                                mobileNumberSplit = mobileNumberSplit + newNumber[k] + " ";
                            }
                            for (int k = 0; k < newNumber.length; k++) {
                                mobileNum = mobileNum + newNumber[k];
                            }
                            fallbackText = fallbackText.replace(key, mobileNum);
                            fallbackText = fallbackText.replace(key, mobileNumberSplit);
                        } else {
                            fallbackText = fallbackText.replace(key, value);
                        }
                    }
                }
                while (keys2.hasNext()) {
                    String key = keys2.next();
                    String value = placeholders.getString(key);
                    if (videoChallengeText.contains(key)) {
                        if (key.equalsIgnoreCase("__MOBILE_NUMBER__")) {
                            String[] newNumber = value.split("");
                            String mobileNumberSplit = "";
                            for (int k = 0; k < newNumber.length; k++) {
                                mobileNumberSplit = mobileNumberSplit + newNumber[k] + " ";
                            }
                            videoChallengeText = videoChallengeText.replace(key, mobileNumberSplit);
                        } else {
                            videoChallengeText = videoChallengeText.replace(key, value);
                        }
                        videoChallengeNode.setVideoChallengeText(videoChallengeText);
                    }
                }
                String actions = jsonObject.getString("actions");
                JSONArray jsonArrayActions = new JSONArray(actions);
                if (jsonArrayActions.length() > 0) {
                    for (int k = 0; k < jsonArrayActions.length(); k++) {
                        String positiveOrNegativeActionText = jsonArrayActions.get(k).toString();
                        // Labels from earlier entries stay unless a later entry's actions array
                        // reaches the same index.
                        if (k == 0) {//Positive
                            videoChallengeNode.setPositiveButtonText(positiveOrNegativeActionText);
                        } else {
                            videoChallengeNode.setNegativeButtonText(positiveOrNegativeActionText);
                        }
                    }
                }
                videoChallengeNode.setLanguage(language);
                videoChallengeNode.setVideoChallengeText(videoChallengeText);
                videoChallengeNode.fallbackText = fallbackText;
            }
        } catch (Exception e) {
            // On an error, the returned node keeps whatever earlier entries and the failing entry
            // set before the throw.
            e.printStackTrace();
        }
        return videoChallengeNode;
    }

    /**
     * Produces the same nodes as getNode, but returns them as a plain list in entry order. On an
     * error it returns the nodes built so far, possibly none.
     */
    public static ArrayList<BaseNode> conversionTemplate(String json, String mobileNumber, String language) {
        ArrayList<BaseNode> videoChallengeNodes = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray jsonArray = object.getJSONArray("overlayTexts");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String videoChallengeText = jsonObject.getString("text");
                // If this is not a JSON object, the first entry throws and the returned list is
                // empty.
                JSONObject placeholders = new JSONObject(mobileNumber);
                Iterator<String> keys1 = placeholders.keys();
                Iterator<String> keys2 = placeholders.keys();
                PIVCNode videoChallengeNode = new PIVCNode();
                String fallbackText = videoChallengeText;
                while (keys1.hasNext()) {
                    String mobileNum = "";
                    String key = keys1.next();
                    String value = placeholders.getString(key);
                    if (fallbackText.contains(key)) {
                        if (key.equalsIgnoreCase("__MOBILE_NUMBER__")) {
                            String[] newNumber = value.split("");
                            String mobileNumberSplit = "";
                            for (int k = 0; k < newNumber.length; k++) {
                                mobileNumberSplit = mobileNumberSplit + newNumber[k] + " ";
                            }
                            for (int k = 0; k < newNumber.length; k++) {
                                mobileNum = mobileNum + newNumber[k];
                            }
                            fallbackText = fallbackText.replace(key, mobileNum);
                            fallbackText = fallbackText.replace(key, mobileNumberSplit);
                        } else {
                            fallbackText = fallbackText.replace(key, value);
                        }
                    }
                }
                while (keys2.hasNext()) {
                    String key = keys2.next();
                    String value = placeholders.getString(key);
                    if (videoChallengeText.contains(key)) {
                        if (key.equalsIgnoreCase("__MOBILE_NUMBER__")) {
                            String[] newNumber = value.split("");
                            String mobileNumberSplit = "";
                            for (int k = 0; k < newNumber.length; k++) {
                                mobileNumberSplit = mobileNumberSplit + newNumber[k] + " ";
                            }
                            videoChallengeText = videoChallengeText.replace(key, mobileNumberSplit);
                        } else {
                            videoChallengeText = videoChallengeText.replace(key, value);
                        }
                        videoChallengeNode.setVideoChallengeText(videoChallengeText);
                    }
                }
                String actions = jsonObject.getString("actions");
                JSONArray jsonArrayActions = new JSONArray(actions);
                if (jsonArrayActions.length() > 0) {
                    for (int k = 0; k < jsonArrayActions.length(); k++) {
                        String positiveOrNegativeActionText = jsonArrayActions.get(k).toString();
                        if (k == 0) {//Positive
                            videoChallengeNode.setPositiveButtonText(positiveOrNegativeActionText);
                        } else {
                            videoChallengeNode.setNegativeButtonText(positiveOrNegativeActionText);
                        }
                    }
                }
                videoChallengeNode.setLanguage(language);
                videoChallengeNode.setVideoChallengeText(videoChallengeText);
                videoChallengeNode.fallbackText = fallbackText;
                // An entry that throws before this line is left out, and so is every later entry.
                videoChallengeNodes.add(videoChallengeNode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoChallengeNodes;
    }

    /**
     * Reads the whole stream as text in the platform default charset and joins the lines with no
     * separator, so "a\nb" comes back as "ab". Read errors are swallowed and the text read so far
     * is returned. The stream passed in is closed before returning, so callers must not reuse it.
     */
    public static String readFromfileInputStream(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder response = new StringBuilder();
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                response.append(receiveString);
            }
        } catch (Exception e) {
            // getMessage only fetches the message; nothing is logged and the caller cannot tell a
            // failed read from a short one.
            e.getMessage();
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) bufferedReader.close();
            } catch (Exception e2) {
                // Errors while closing are also swallowed, so they never replace the returned
                // text.
                e2.getMessage();
            }
        }
        return response.toString();
    }
}
