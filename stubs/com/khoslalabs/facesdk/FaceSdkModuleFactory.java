// Stand-in for the KYC SDK, which no registry serves: the face module of a request.
package com.khoslalabs.facesdk;

import com.khoslalabs.videoidkyc.ModuleFactory;

public class FaceSdkModuleFactory implements ModuleFactory {

    public static FaceSdkModuleFactory newInstance() {
        return new FaceSdkModuleFactory();
    }
}
