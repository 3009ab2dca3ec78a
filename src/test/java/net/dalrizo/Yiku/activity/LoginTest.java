package net.dalrizo.Yiku.activity;

import static org.junit.Assert.assertNotNull;

import net.dalrizo.Yiku.AppTestBase;
import net.dalrizo.Yiku.MainActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void smsCodeFromTheOutboxLogsInAndOpensMain() {
        MainActivity main = login(newPhone());
        assertNotNull(main);
    }
}
