/*
 * Holds either camera state (kind 0) or a font provider request (kind 1) in the same untyped
 * fields. updatePose writes the eye, up vector and target, and computeViewMatrix then reads them
 * to build a look-at matrix, which it hands with the projection to Game.mainMesh.
 */
package app.render;

import math.Matrix2;

import android.util.Base64;

import java.util.List;

/**
 * Either a camera (kind 0) or a font provider request (kind 1); the kind
 * decides what the shared fields hold. */
public final class FontRequest {

  public Object identifier;
  public final int kind;
  /**
   * Camera code reads identifier as eye, query as up, certificates as target, authority as view
   * matrix and packageName as projection. Kind 0 leaves all of them null, so they must be filled
   * before either camera method runs.
   */
  public Object authority, packageName, query, certificates;

  public FontRequest() {
    this.kind = 0;
  }

  public FontRequest(String auth, String pkg, String query, List<List<byte[]>> certs) {
    // query is not checked: auth "a", pkg "p" and query null give identifier "a-p-null".
    this.kind = 1;
    if (auth == null) {
      throw new NullPointerException();
    }
    if (pkg == null) {
      throw new NullPointerException();
    }
    if (certs == null) {
      throw new NullPointerException();
    }
    this.authority = auth;
    this.packageName = pkg;
    this.query = query;
    this.certificates = certs;
    this.identifier = auth + "-" + pkg + "-" + query;
  }

  /**
   * Places the eye one unit away from the given target and points it at the target. */
  public void updatePose(Vector3 target) {
    float pitch = 0.0F;
    float yaw = 0.0F;
    // With both angles zero, the eye lands at target plus (0, 0, 1) and the up vector becomes (0,
    // 1, 0).
    float cosP = (float) Math.cos(pitch);
    float sinP = (float) Math.sin(pitch);
    float cosY = (float) Math.cos(yaw);
    float sinY = (float) Math.sin(yaw);
    ((Vector3) this.identifier).x = target.x + cosY * 1.0F * sinP;
    ((Vector3) this.identifier).y = target.y - sinY * 1.0F;
    ((Vector3) this.identifier).z = target.z + cosY * 1.0F * cosP;
    ((Vector3) this.query).x = sinP * sinY;
    ((Vector3) this.query).y = cosY;
    ((Vector3) this.query).z = cosP * sinY;
    ((Vector3) this.certificates).copyFrom(target);
  }

  /**
   * Builds a look-at view matrix from the eye position, the target and the up vector,
   * then combines it with the projection into the main mesh. */
  public void computeViewMatrix() {
    final Matrix2 view = (Matrix2) this.authority;
    Vector3 f = new Vector3();
    f.x = ((Vector3) this.certificates).x - ((Vector3) this.identifier).x;
    f.y = ((Vector3) this.certificates).y - ((Vector3) this.identifier).y;
    f.z = ((Vector3) this.certificates).z - ((Vector3) this.identifier).z;
    float mag = (float) Math.sqrt(f.x * f.x + f.y * f.y + f.z * f.z);
    // Equal eye and target give zero length; skipping the division keeps f at zero rather than
    // NaN.
    if (mag != 0.0f) {
      f.x /= mag;
      f.y /= mag;
      f.z /= mag;
    }
    // r is up cross forward and u is forward cross r, so u is perpendicular to f even if the
    // stored up is not.
    float rx = ((Vector3) this.query).y * f.z - ((Vector3) this.query).z * f.y;
    float ry = ((Vector3) this.query).z * f.x - ((Vector3) this.query).x * f.z;
    float rz = ((Vector3) this.query).x * f.y - ((Vector3) this.query).y * f.x;
    mag = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
    if (mag != 0.0f) {
      rx /= mag;
      ry /= mag;
      rz /= mag;
    }
    float ux = f.y * rz - f.z * ry;
    float uy = f.z * rx - f.x * rz;
    float uz = f.x * ry - f.y * rx;
    // Entries 0-3, 4-7 and 8-11 hold r, u and f, each followed by minus its dot product with the
    // eye. For eye (0,0,1), target at the origin and up (0,1,0) this gives r (-1,0,0), u (0,1,0),
    // f (0,0,-1) and entry 11 equal to 1.
    view.values[0] = rx;
    view.values[4] = ux;
    view.values[8] = f.x;
    view.values[12] = 0f;
    view.values[1] = ry;
    view.values[5] = uy;
    view.values[9] = f.y;
    view.values[13] = 0f;
    view.values[2] = rz;
    view.values[6] = uz;
    view.values[10] = f.z;
    view.values[14] = 0f;
    view.values[3] = -(rx * ((Vector3) this.identifier).x + ry * ((Vector3) this.identifier).y + rz * ((Vector3) this.identifier).z);
    view.values[7] = -(ux * ((Vector3) this.identifier).x + uy * ((Vector3) this.identifier).y + uz * ((Vector3) this.identifier).z);
    view.values[11] = -(f.x * ((Vector3) this.identifier).x + f.y * ((Vector3) this.identifier).y + f.z * ((Vector3) this.identifier).z);
    view.values[15] = 1f;
    Game.mainMesh.center = (Matrix2) this.packageName;
    Game.mainMesh.maxBounds = view;
    view.multiply((Matrix2) this.packageName, Game.mainMesh.scale);
  }

  @Override public String toString() {
    switch (this.kind) {
      case 1:
        StringBuilder sb = new StringBuilder();
        sb.append("FontRequest {mProviderAuthority: " + this.authority + ", mProviderPackage: " + this.packageName + ", mQuery: " + this.query + ", mCertificates:");
        // Each inner list prints in brackets, with its byte arrays Base64 encoded.
        for (int i = 0; i < ((List) this.certificates).size(); i++) {
          sb.append(" [");
          List<byte[]> set = (List) ((List) this.certificates).get(i);
          for (int j = 0; j < set.size(); j++) {
            sb.append(" \"");
            byte[] array = set.get(j);
            sb.append(Base64.encodeToString(array, Base64.DEFAULT));
            sb.append("\"");
          }
          sb.append(" ]");
        }
        sb.append("}");
        sb.append("mCertificatesArray: 0");
        return sb.toString();
    }
    // Camera kind falls back to Object.toString.
    return super.toString();
  }
}
