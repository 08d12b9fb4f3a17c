/*
 * Loads an ad contract over the network and reports the outcome to one Listener. load() reads the
 * request body, URL and custom-data flag from the ContractParameterListener, builds a
 * FullContractNetworkTask wired to the shared success and error listeners, and executes it. A
 * successful response that is a VAST wrapper goes to the VastWrapperController, which answers
 * through onVastWrapperResponse or onVastWrapperError; any other entity is delivered at once.
 * setContractParameterListener must be called before load(), or the load fails immediately.
 */
package com.ixridor.sdk.controllers;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.interfaces.ContractParameterListener;
import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.network.SuccessListener;
import com.ixridor.sdk.tasks.FullContractNetworkTask;
import com.ixridor.sdk.utils.LogUtils;

/**
 * Handles ad load process
 */
public class AdLoadService implements VastWrapperController.VastWrapperServiceListener {
    /**
     * When null, load results are dropped; failures reported through reportFail are still logged.
     */
    private Listener listener;
    protected transient ContractParameterListener contractParameterListener;
    protected transient VastWrapperController mVastWrapperController;
    private transient AbsLoaderController.ParamListener paramListener;

    public interface Listener {
        void onLoadSuccess(ContractEntity entity);
        void onLoadFail(String message);
    }

    // ============ INIT ============
    public AdLoadService() {
        mVastWrapperController = new VastWrapperController();
        // Registering this service as the wrapper listener is what routes resolved wrappers back
        // through the override methods below.
        mVastWrapperController.setListener(this);
    }

    // =========== PRIVATE ==========

    private SuccessListener<ContractEntity> successListener = new SuccessListener<ContractEntity>() {
        @Override
        public void onSuccess(NetworkTask request, NetworkResponse<ContractEntity> response) {
            // A missing response or entity ends the load as a failure.
            if (response == null || response.getEntity() == null) {
                reportFail("Error loading contract. Empty response");
                return;
            }

            // The cast relies on every request coming from getContractTask; a task of another type
            // would throw ClassCastException here.
            FullContractNetworkTask contractNetworkTask = (FullContractNetworkTask) request;

            // Custom data is marked as sent only when this request carried it, and before the
            // wrapper check, so wrapper responses count too.
            if (contractNetworkTask.isCustomDataSet()) {
                AdformSDK.setCustomDataAsSent();
            }

            if (response.getEntity() instanceof VASTRoot) {

                VASTRoot vastRoot = (VASTRoot) response.getEntity();

                /* Check for VAST wrapper */
                if (mVastWrapperController.isVastWrapper(vastRoot)) {
                    // The return keeps the wrapper itself from being reported as success; the
                    // final result arrives later through onVastWrapperResponse.
                    mVastWrapperController.loadWrapper(vastRoot, true);
                    return;
                }
            }

            if (listener != null) {
                listener.onLoadSuccess(response.getEntity());
            }
        }
    };

    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onError(NetworkTask request, NetworkError error) {
            // A null error message leaves the text ending in "Error loading contract. " with its
            // trailing space.
            reportFail("Error loading contract. " + (error.getMessage() != null ? error.getMessage() : ""));

        }
    };

    private void reportFail(String message) {
        if (listener != null) {
            listener.onLoadFail(message);
        }
        LogUtils.e(message);
    }

    /**
     * Each call builds a new task, but all tasks share the same two listener instances, so their
     * results all reach the same Listener.
     */
    protected FullContractNetworkTask getContractTask(String jsonParams, String url, boolean customDataSet) {
        LogUtils.d("Generated params: " + jsonParams);

        FullContractNetworkTask networkTask = new FullContractNetworkTask(url);
        networkTask.setJsonEntity(jsonParams);
        networkTask.setCustomDataSet(customDataSet);
        networkTask.setSuccessListener(successListener);
        networkTask.setErrorListener(errorListener);
        return networkTask;
    }

    // ============ PUBLIC ============

    public void load() {
        if (contractParameterListener == null) {
            reportFail("Contract parameter provider is not hooked!");
            return;
        }

        boolean hasCustomData;
        String jsonParams;
        String url;

        // All three values are read before any task is created, so a failing provider stops the
        // load without sending a request.
        try {
            hasCustomData = contractParameterListener.getRequestProperties().hasCustomData();
            jsonParams = contractParameterListener.getRequestProperties().build();
            url = contractParameterListener.getUrlProperties().build();
        } catch (IllegalArgumentException e) {
            reportFail("Error getting request parameters. " + e.getMessage());
            return;

        } catch (NullPointerException e) {
            reportFail("Error getting request parameters. ");
            return;
        }

        getContractTask(jsonParams, url, hasCustomData).execute();
    }

    // ============ OVERRIDE ============

    @Override
    public void onVastWrapperError(NetworkError error) {
        // Unlike reportFail, this path does not log, and a null error falls back to a fixed
        // message.
        if (listener != null) {
            String errorText = error != null ? error.getMessage() : "Vast wrapper error";
            listener.onLoadFail(errorText);
        }
    }

    @Override
    public void onVastWrapperResponse(VASTRoot vastRoot) {
        if (listener != null) {
            listener.onLoadSuccess(vastRoot);
        }
    }

    // =============== SETTERS ==============

    public void setContractParameterListener(ContractParameterListener contractParameterListener) {
        this.contractParameterListener = contractParameterListener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setParamListener(AbsLoaderController.ParamListener paramListener) {
        this.paramListener = paramListener;
    }
}
