package clockaidl;

parcelable AlertInfo;
