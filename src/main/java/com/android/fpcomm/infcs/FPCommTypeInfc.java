/*
 * Declares a byte link: open it from a commPt string, exchange send and receive buffers, check it,
 * and close it.
 */
package com.android.fpcomm.infcs;

/**
 * Communication interface
 *
 */
public interface FPCommTypeInfc {

    int OpenConnect(String commPt);

    int SendReceive(byte[] sendBuf, int sendLen, byte[] recvBuf, int recvLen);

    boolean IsConnect();

    int CloseConnect();

}
