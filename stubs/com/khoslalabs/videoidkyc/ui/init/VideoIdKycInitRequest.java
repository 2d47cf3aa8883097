// Stand-in for the KYC SDK, which no registry serves: what the app hands to the KYC flow.
package com.khoslalabs.videoidkyc.ui.init;

import com.khoslalabs.videoidkyc.ModuleFactory;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoIdKycInitRequest implements Serializable {
    private String clientCode;
    private String apiKey;
    private String purpose;
    private String userId;
    private String hash;
    private String otpType;
    private String plmaRequired;
    private String email;
    private String mobile;
    private String screenTitle;
    private String salt;
    private final ArrayList<ModuleFactory> moduleFactories = new ArrayList<>();

    private VideoIdKycInitRequest() {
    }

    public String getUserId() {
        return userId;
    }

    public String getHash() {
        return hash;
    }

    public static class Builder {
        private final VideoIdKycInitRequest request = new VideoIdKycInitRequest();

        public Builder(String clientCode, String apiKey, String purpose, String userId, String hash) {
            request.clientCode = clientCode;
            request.apiKey = apiKey;
            request.purpose = purpose;
            request.userId = userId;
            request.hash = hash;
        }

        public Builder otpType(String otpType) {
            request.otpType = otpType;
            return this;
        }

        public Builder plmaRequired(String plmaRequired) {
            request.plmaRequired = plmaRequired;
            return this;
        }

        public Builder email(String email) {
            request.email = email;
            return this;
        }

        public Builder mobile(String mobile) {
            request.mobile = mobile;
            return this;
        }

        public Builder screenTitle(String screenTitle) {
            request.screenTitle = screenTitle;
            return this;
        }

        public Builder salt(String salt) {
            request.salt = salt;
            return this;
        }

        public Builder moduleFactory(ModuleFactory moduleFactory) {
            request.moduleFactories.add(moduleFactory);
            return this;
        }

        public VideoIdKycInitRequest build() {
            return request;
        }
    }
}
