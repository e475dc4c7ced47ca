package gov.pelraro.ccid.nchhstp.tb.ervct.domain;

/**
 * A city of a state, as the city queries return it.
 */
public class CityCode extends PhinCode {
}
