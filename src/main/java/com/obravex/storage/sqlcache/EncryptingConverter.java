/*
 * Decorates another converter. serialize runs the delegate and then encrypts its bytes with the
 * fixed key, while deserialize decrypts first and hands the plaintext to the delegate, so the two
 * steps must stay in reverse order.
 */
package com.obravex.storage.sqlcache;

import android.support.annotation.NonNull;

import com.obravex.security.SecurityBox;
import com.obravex.security.SecurityEncrypt;

class EncryptingConverter<T> implements Converter<T> {
    private final Converter<T> delegate;
    private final SecurityEncrypt encryptor;
    private final String key;

    EncryptingConverter(Converter delegate, String key) {
        this.delegate = delegate;
        this.encryptor = SecurityBox.getInstance().getEncrypt();
        this.key = key;
    }

    @Override
    public byte[] serialize(@NonNull T object) {
        return encryptor.encrypt(16, key, delegate.serialize(object));
    }

    @Override
    public T deserialize(@NonNull byte[] bytes) {
        return delegate.deserialize(encryptor.decrypt(16, key, bytes));
    }
}
