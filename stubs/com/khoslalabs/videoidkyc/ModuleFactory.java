// Stand-in for the KYC SDK, which no registry serves: the type of the modules that a request carries.
package com.khoslalabs.videoidkyc;

import java.io.Serializable;

public interface ModuleFactory extends Serializable {
}
