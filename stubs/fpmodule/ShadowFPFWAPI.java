/*
 * Robolectric runs these @Implementation methods in place of FPFWAPI's, and each returns
 * RET_FAILED whatever its arguments.
 */
package fpmodule;

import com.garvarel.FPFWAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the vendor's native libraries biofp_e_lapi and yw_fp_fwapi behind FPFWAPI, the
 * host-side image algorithm. RegisterUserCode is its licence check: this stand-in always refuses
 * it, and every algorithm call behind it then fails as unregistered.
 */
@Implements(FPFWAPI.class)
public class ShadowFPFWAPI {

	@Implementation
	protected int RegisterUserCode(String userCode) {
		return FPFWAPI.RET_FAILED;
	}

	@Implementation
	protected int IsPressFinger(byte[] image) {
		return FPFWAPI.RET_FAILED;
	}

	@Implementation
	protected int EnrollStart() {
		return FPFWAPI.RET_FAILED;
	}

	@Implementation
	protected int EnrollNext(byte[] image) {
		return FPFWAPI.RET_FAILED;
	}

	@Implementation
	protected int EnrollEnd(int timeout, byte[] template) {
		return FPFWAPI.RET_FAILED;
	}

	@Implementation
	protected int VerifyImage(byte[] template, byte[] image, int timeout) {
		return FPFWAPI.RET_FAILED;
	}

	@Implementation
	protected int SearchImage(byte[] image, int pos, byte[] template, int timeout) {
		return FPFWAPI.RET_FAILED;
	}
}
