// Stand-in for the KYC SDK, which no registry serves: the OCR module of a request.
package com.khoslalabs.ocrsdk;

import com.khoslalabs.videoidkyc.ModuleFactory;

public class OcrSdkModuleFactory implements ModuleFactory {

    public static OcrSdkModuleFactory newInstance() {
        return new OcrSdkModuleFactory();
    }
}
