/*
 * Gives the app's version numbers, main 1 and sub 3, to the shared parameter base.
 */
package com.kk.qfcapp.service;

import service.GlobalParas;

        public class QFCAppGlobalParas extends GlobalParas {
            @Override
            public int MainVersion() {
                return 1;
            }
            @Override
            public int SubVersion() {
                return 3;
            }
        }
