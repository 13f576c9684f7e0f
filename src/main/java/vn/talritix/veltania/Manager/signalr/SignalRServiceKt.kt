package vn.talritix.veltania.Manager.signalr
