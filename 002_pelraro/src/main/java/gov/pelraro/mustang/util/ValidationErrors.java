/*
 * Collects validation results in three groups: general errors, errors keyed by parameter name, and
 * informational messages. Instances merge through add, and hasErrors looks only at the two error
 * groups.
 */
package gov.pelraro.mustang.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ValidationErrors {
    private ArrayList  errors;
    private ArrayList messages;
    private LinkedHashMap paramErrors;

    {
        errors = new ArrayList();
        messages = new ArrayList();
        paramErrors = new LinkedHashMap();
    }

    /**
     * Add error (not attached to parameter/field).
     */
    public void addError(String error) {
        errors.add(error);
    }

    /**
     * Add field level error
     */
    public void addParamError(String param, String error) {
        if (param == null)
            return;

        // A later error for the same param replaces the earlier one, but LinkedHashMap keeps the
        // key's first position, so order follows first report.
        paramErrors.put(param, error);
    }

    /**
     * Returns the list of all general error messages to display.
     */
    public ArrayList getErrors() {
        return errors;
    }

    /**
     * Returns the param Field Map
     */
    public Map getParamErrors() {
        return paramErrors;
    }

    public String getParamError(String param) {
        if (param == null)
            return null;
        return (String) paramErrors.get(param);
    }

    public boolean hasErrors() {
        // Messages are not counted, so an object holding only messages reports no errors.
        return !(errors.isEmpty() && paramErrors.isEmpty());
    }

    public void add(ValidationErrors that) {

        if (that == null)
            return;

        this.errors.addAll(that.getErrors());
        // When both objects have the same key, the other object's error wins.
        this.paramErrors.putAll(that.getParamErrors());
        this.messages.addAll(that.getMessages());
    }


    public void addMessage(String message) {
        messages.add(message);
    }

    public ArrayList getMessages() {
        return messages;
    }

}
