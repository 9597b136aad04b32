package talletix;

import java.math.BigInteger;

/**
 * Asymmetric key cryptography via the fundamental RSA transformation.
 * The RSA operation is not optimized to use the Chinese remainder
 * theorem.
 *
 */

public class RSA {

  protected RSAKey key;

  public RSA(RSAKey k) {
    key = k;
  }

  /** Compute the RSA transformation using the key passed to the constructor
   * (modular exponentiation).  The input and output BigIntegers are
   * expected to be positive and less than the key's modulus.
   */
  public BigInteger performOp(BigInteger m) {
    return m.modPow(key.exponent,key.modulus);
  }

}
