package com.draranix.api.auth;

public class DraranixCredentials {

    // The service credentials
    private String apiKey = null;
    private String secretToken = null;
    
    public DraranixCredentials(String apiKey, String secretToken) {
        this.apiKey = apiKey;
        this.secretToken = secretToken;
    }
    
    /**
     * Gets the Api Key
     * @return
     */
    public String getApiKey() {
        return apiKey;
    }
    
    /**
     * Gets the Secret Token
     * @return
     */
    public String getSecretToken() {
        return secretToken;
    }
}
