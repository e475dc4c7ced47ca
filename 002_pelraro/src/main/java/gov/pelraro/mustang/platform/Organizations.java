/*
 * Empty placeholder type with no fields or methods.
 */
package gov.pelraro.mustang.platform;

public class Organizations {

}
