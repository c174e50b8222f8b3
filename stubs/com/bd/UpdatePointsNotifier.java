/* Stand-in for the offer-wall SDK's callback interface, which is not to be had here. */
package com.bd;

public interface UpdatePointsNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
